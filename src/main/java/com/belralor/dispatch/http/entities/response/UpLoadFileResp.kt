/*
 * Carries the download URL from a successful upload response's data.
 */
package com.belralor.dispatch.http.entities.response

data class UpLoadFileResp(
	//下载地址
	var downUrl: String?
)
