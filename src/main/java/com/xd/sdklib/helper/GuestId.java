/*
 * Keeps a guest id string in two places: the app's private SharedPreferences under "uuid", and a
 * file named "XDGuestIdPrefsFile_<appid>.xd" in an "xindong" directory on external storage.
 * setGuestId writes both. getGuestId prefers the preferences and falls back to the file, copying a
 * value found there back into the preferences. cleanGuestId blanks the preference and deletes the
 * file. An empty string means no id. The file name is a static field set by each constructor, so
 * all instances use the name from the most recent construction.
 */
package com.xd.sdklib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class GuestId {

    // Shared Preferences
    private static final String PREFS_NAME = "XDGuestIdPrefsFile";
    private static final String xdPreFilename = "XDGuestIdPrefsFile_";
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    private static final String filepath = Environment.getExternalStorageDirectory().getPath()+"/xindong";
    private static String xdfilename = "";
    private Context context = null;

    public GuestId(Context context, String appid) {
        this.context = context;
        this.setXdfilename(getXdPreFileName()+appid+".xd");
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    private void setStorageUUID(String uuid) {

        // Writing requires storage to be fully mounted; reading also accepts read-only mounting.
        if(isExternalStorageWritable()) {
            File dir = new File(filepath);
            if(!dir.exists()){
                //目录不存在就创建
                dir.mkdir();
                Log.v("mkdir---->","success");
            }

            String path = dir + "/" + xdfilename;
            File file = new File(path);
            //文件不存在就创建，写入当前的 id
            try {
                // createNewFile is a no-op when the file exists; the stream then overwrites the
                // file from the start either way.
                file.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // Encoded with the platform default charset.
                    fos.write(uuid.getBytes());
                }
            }catch (IOException e){
                Log.v("createNewfile---->","error");
                // On a write failure the file is deleted, so a later read finds no file instead of
                // a partial id.
                file.delete();
            }
        }else {
            Log.v("no write right ---->","error");
        }

    }

    private String getStorageUUID() {
        String uuid = "";
        if(isExternalStorageReadable()) {
            try
            {
                File file = new File(filepath + "/" + xdfilename);
                if(file.isFile()&&file.exists()){
                    FileReader reader = new FileReader(file);
                    BufferedReader br = new BufferedReader(reader);
                    String line;
                    // Only the first line is used. An empty file yields null here, so the method
                    // returns "".
                    if((line = br.readLine()) != null)
                    {
                        uuid = line;
                    }
                    reader.close();
                }else{
                    System.out.println("找不到指定的文件");
                }
            }
            catch(Exception e)
            {
                System.out.println("读取文件内容出错");
                e.printStackTrace();
            }
        }
        return uuid;
    }

    private void setSharedPreference(String uuid) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uuid", uuid);
        // commit writes synchronously, so the value is on disk before setGuestId moves on to the
        // file.
        editor.commit();
    }

    public void setGuestId(String uuid) {
        this.setSharedPreference(uuid);
        this.setStorageUUID(uuid);
    }

    public String getGuestId() {
        String uuid = "";
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        uuid = prefs.getString("uuid", "");
        // For example, with the preference empty and the file holding "abc", the method returns
        // "abc" and saves it to the preferences, so the next call skips the file.
        if(uuid.equals("")) {
            uuid = this.getStorageUUID();
            if(uuid.equals("")) {
                uuid = "";
            }else {
                this.setSharedPreference(uuid);
                Log.v("get uuid from file success",uuid);
            }

        }else {
            Log.v("get uuid from sharedPreference success",uuid);
        }
        return uuid;
    }

    public void cleanGuestId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The value is set to "" rather than removed, which getGuestId treats the same as no id.
        editor.putString("uuid", "");
        editor.commit();
        Log.v("clear sharedPreferences uuid success","success");


        // The delete is attempted without checking the external storage state first.
        File file = new File(filepath+"/"+xdfilename);
        if (file.exists() && file.isFile()){
            file.delete();
        }

    }

    public static String getXdPreFileName() {
        return xdPreFilename;
    }

    public static void setXdfilename(String xdfilename) {
        GuestId.xdfilename = xdfilename;
    }
}
