package com.belralor.dispatch.base.entity

interface BaseEntity
