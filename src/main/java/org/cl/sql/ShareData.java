/*
 * Provides directory paths under external storage and a formatted current time.
 */
package org.cl.sql;

import android.os.Environment;

import java.text.DateFormat;
import java.util.Date;

//程序共享数据：目录路径与当前时间
public class ShareData {
    //程序数据目录
    public static final String AppDir="SQLEditor";
    //导出数据日志文件目录
    public static final String ExportLogDir="ExportLog";
    //导出数据文件目录
    public static final String ExportFileDir="ExportData";
    //连接日志文件目录
    public static final String ConnectLogDir="ConnectLog";

    //获取SQLEditor目录路径
    public static String GetAppPath(){
        // Paths are the external storage root plus /SQLEditor, with each subfolder appended after
        // it, as in root/SQLEditor/ExportLog.
        return Environment.getExternalStorageDirectory().getPath()+"/"+AppDir;
    }

    //获取导出数据日志文件目录路径
    public static String GetExportLogPath(){
        return Environment.getExternalStorageDirectory().getPath()+"/"+AppDir+"/"+ExportLogDir;
    }

    //获取导出数据文件目录路径
    public static String GetExportFilePath(){
        return Environment.getExternalStorageDirectory().getPath()+"/"+AppDir+"/"+ExportFileDir;
    }

    //获取连接日志文件目录路径
    public static String GetConnectLogPath(){
        return Environment.getExternalStorageDirectory().getPath()+"/"+AppDir+"/"+ConnectLogDir;
    }

    //获取系统当前时间
    public static String GetDateTime(){
        Date now=new Date();
        // Uses the default locale with a short date and a medium time, which includes seconds.
        DateFormat format=DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        return format.format(now);
    }
}
