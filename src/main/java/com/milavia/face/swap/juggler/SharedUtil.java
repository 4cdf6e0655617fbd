/*
 * Keeps favourite paths in one preference string under the key "path", each entry followed by
 * "||". add appends directly. delete, checkShared and islike each split the stored string into the
 * shared list first, and delete then rebuilds and commits the string.
 */
package com.milavia.face.swap.juggler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Util for getting and storing favourite image paths in sharedPreference,
 * kept as one delimited string.
 */

public class SharedUtil {

    /**
     * Scratch state reused by each reading method; every method clears it before use, so nothing
     * carries over between calls.
     */
    ArrayList<String> list = new ArrayList<String>();

    String updateValue=null;
    String delimeter ="||";

    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    Context context;

    public SharedUtil(Context context){
        this.context =context;
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreference_name),Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void add(String path){
        String path_saved = sharedPreferences.getString("path","");
        Log.d("Add","Path Add "+path+" Path "+path_saved);
        // Appends without checking for an existing entry, so adding the same path twice stores it
        // twice; for example, saved "a||" plus "b" gives "a||b||".
        editor.putString("path", path_saved+path+delimeter);
        editor.commit();
    }

    public  void delete(String path){
        list.clear();
        updateValue="";
        String path_saved = sharedPreferences.getString("path", null);
        if(path_saved!=null){

            // StringTokenizer treats each '|' as a separator character, not the two-character
            // string, so empty pieces between separators are skipped and a path containing '|' is
            // split into parts.
            StringTokenizer tokenizer = new StringTokenizer(path_saved, delimeter);
            while(tokenizer.hasMoreElements()){
                list.add(tokenizer.nextToken());
            }
        }
        Log.d("Delete","Path Delete "+path+" Path "+path_saved+" list "+list.size());
        if(list.contains(path)){
            // ArrayList.remove(Object) drops only the first match; for example, "a||b||a||" minus
            // "a" becomes "b||a||".
            list.remove(path);
        }
        for(String pathSaved:list){
            updateValue = updateValue+pathSaved+delimeter;
        }
        // When no entries are left, the stored value becomes the empty string rather than being
        // removed.
        editor.putString("path",updateValue);
        Log.d("Delete","Path Value "+updateValue+" list "+list.size());
        editor.commit();
    }

    public boolean checkShared(){
        list.clear();
        updateValue=null;
        boolean isShow =false;
        String path_saved = sharedPreferences.getString("path", null);
        if(path_saved!=null){

            StringTokenizer tokenizer = new StringTokenizer(path_saved, delimeter);
            while(tokenizer.hasMoreElements()){
                list.add(tokenizer.nextToken());
            }
        }
        // True when at least one non-empty entry is stored.
        if(list.size()>0){
            isShow = true;
        }
        return isShow;
    }

    public boolean islike(String path){
        list.clear();
        updateValue=null;
        boolean islike = false;
        String path_saved = sharedPreferences.getString("path", null);
        Log.d("Favourite","Path islike "+path);
        if(path_saved!=null){

            StringTokenizer tokenizer = new StringTokenizer(path_saved, delimeter);
            while(tokenizer.hasMoreElements()){
                list.add(tokenizer.nextToken());
            }
        }
        // Exact string comparison, so the path must match the stored text character for character.
        if(list.contains(path)){
            islike = true;
        }
        Log.d("Favourite","Path "+path+" islike "+islike);
        return islike;
    }

}
