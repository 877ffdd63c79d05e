/*
 * Builds a list of office and PDF documents in shared storage from one MediaStore query, with no
 * caching and no thread switch, so the thread is the caller's choice. Each row's path gives the
 * file's name and extension, and its size and modify time come from the matching columns. Rows
 * whose path lacks a dot or a separator, or that throw while being read, are skipped without
 * notice. A null cursor yields an empty list.
 */
package cn.edu.brarador.cqutprint.module.print.fileUtil;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.edu.brarador.cqutprint.api.domain.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileLoader2 {
    /**
     * Queries MediaStore's external files table for office and PDF documents. Each LocalFile gets
     * the check flag, path, name, extension, modify time and size.
     */
    public static List<LocalFile> getDocumentListData(Context context) {
        String[] projection = {
                MediaStore.Files.FileColumns._ID,//id
                MediaStore.Files.FileColumns.MIME_TYPE,//文件类型
                MediaStore.Files.FileColumns.SIZE,//文件大小
                MediaStore.Files.FileColumns.DATE_MODIFIED,//最近修改时间
                MediaStore.Files.FileColumns.DATA //路径
        };
        // Rows are chosen by the path ending in one of seven extensions, not by MIME type.
        String selection = "(_data LIKE '%.doc' or _data LIKE '%.docx' "+"or _data LIKE '%.xls' or _data LIKE '%.xlsx' "+"or _data LIKE '%.ppt' or _data LIKE '%.pptx' "+"or _data LIKE '%.pdf')";
        List<LocalFile> files=new ArrayList<>();
        // The call uses no sort order and no selection arguments, since the extensions are written
        // into the selection text.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, null, null);
        if (cursor != null) {
            int idindex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);//id
            int mime_typeindex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);//文件类型
            int pathindex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA); //路径
            int sizeindex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);//文件大小
            int dateindes = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);//最近修改时间
            while (cursor.moveToNext()) {
                // Any exception while reading a row, such as a null path, skips only that row, and
                // the loop goes on.
                try{
                    String path = cursor.getString(pathindex);
                    // For example, "/storage/emulated/0/Docs/a.b.pdf" gives type "pdf" from the
                    // last dot and name "a.b.pdf" from the last separator.
                    int ext_pos = path.lastIndexOf(".");
                    if (ext_pos==-1) continue;
                    String fileType = path.substring((ext_pos+1),path.length());
                    int name_pos = path.lastIndexOf(File.separator);
                    if (name_pos==-1) continue;
                    String fileName = path.substring(name_pos+1,path.length());
                    int id=cursor.getInt(idindex);
                    String type=cursor.getString(mime_typeindex);

                    long size=cursor.getLong(sizeindex);
                    // MediaStore gives DATE_MODIFIED in seconds; it is stored in milliseconds, as
                    // File.lastModified gives it elsewhere.
                    long date=cursor.getLong(dateindes)*1000;


                    LocalFile file=new LocalFile();
                    // Every entry starts unchecked.
                    file.setCheck(false);
                    file.setFile_path(path);
                    file.setFile_name(fileName);
                    file.setFile_type(fileType);
                    file.setFile_lastmodify_time(date);
                    file.setFile_size(size);
                    files.add(file);
                }catch (Exception e){

                }

            }
            // Closed once the rows are read; the list built so far is returned either way.
            cursor.close();
        }
        return files;
    }
}
