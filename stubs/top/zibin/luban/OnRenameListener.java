/*
 * Stand-in for Luban's rename listener (the Luban image compression library is not served): names
 * the compressed file.
 */
package top.zibin.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
