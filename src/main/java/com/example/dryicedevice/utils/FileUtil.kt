/*
 * Singleton of file helpers for storage paths, directory creation, deletion and opening output
 * streams. deleteFile renames its target to an unused timestamp name in the same folder and
 * deletes that, or deletes in place if the rename fails. deleteFilesSafely and createDir build on
 * deleteFile, and getFileOutputStream uses both to prepare a path.
 */
package com.example.dryicedevice.utils

import android.content.Context
import android.os.Environment
import com.zalvorix.logutils.LogUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

class FileUtil private constructor() {

    /**
     * Holder object: the single instance is created on first access to instance, with thread safety
     * from class initialization.
     */
    private object FileUtilInstance{
        val fileUtil = FileUtil()
    }

    companion object{
        val instance: FileUtil
        get() = FileUtilInstance.fileUtil
    }

    fun getStorageRootDir(): String{
        return Environment.getExternalStorageDirectory().absolutePath
    }

    fun getAppRootDir(context: Context): String?{
        return context.getExternalFilesDir(null)?.absolutePath
    }

    fun getDownloadDir(): String{
        return getStorageRootDir() + File.separator + Environment.DIRECTORY_DOWNLOADS
    }

    fun pathCanReadAndWrite(path: String?): Boolean{
        if (path == null) return false
        val file = File(path)
        return file.exists() && file.canWrite() && file.canRead()
    }

    fun createDir(dir: File): Boolean{
        if (!dir.exists()){
            return dir.mkdirs()
        }else if (dir.isFile){
            return if (deleteFilesSafely(dir)){
                dir.mkdirs()
            }else{
                false
            }
        }
        return true
    }

    fun deleteFilesSafely(file: File?): Boolean{
        if (file == null || !file.exists()){
            return false
        }
        if (file.isFile){
            return deleteFile(file)
        }
        var suc = true
        // Children go to deleteFile directly, not recursively. Once one child fails, && skips
        // every later child and the folder itself.
        for (f in file.listFiles()) {
            suc = suc && deleteFile(f)
        }
        return suc && deleteFile(file)
    }

    fun deleteFile(file: File?): Boolean{
        if (file == null || !file.exists()) return false
        val tmpFile = getTmpFile(file, System.currentTimeMillis(), -1)
        return if (file.renameTo(tmpFile)){
            tmpFile.delete()
        }else{
            file.delete()
        }
    }

    private fun getTmpFile(file: File, time: Long, _index: Int): File{
        var index = _index
        // Example: for /a/b.txt at time 5000 it tries /a/5000, then /a/5000(0), /a/5000(1) and so
        // on, until a name is free.
        val tmpFile = if (index == -1){
            File(file.parent + File.separator + time)
        }else{
            File(file.parent + File.separator + time + "($index)")
        }
        return if (tmpFile.exists()){
            if (index < 1000){
                index++
            }
            getTmpFile(file, time, index)
        }else{
            tmpFile
        }
    }

    fun getFileOutputStream(path: String?): FileOutputStream?{
        var fileOut: FileOutputStream? = null
        if (path != null){
            val file = File(path)
            // A missing path or a directory only gets its parent created, while an existing file
            // is deleted so the stream starts empty; a directory still makes FileOutputStream
            // throw, which the catch turns into null.
            if (!file.exists() || !file.isFile){
                val parent = file.parentFile
                createDir(parent)
            }else {
                deleteFilesSafely(file)
            }
            try {
                fileOut = FileOutputStream(file)
            }catch (e: FileNotFoundException){
                LogUtil.w("FileUtil", "create file output stream fiald,e:${LogUtil.objToString(e)}")
                fileOut = null
            }
        }
        return fileOut
    }
}
