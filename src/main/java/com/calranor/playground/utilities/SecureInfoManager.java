/*
 * Stores string values under keys in the app's private SharedPreferences file and writes each
 * change to disk at once with commit(). Carriage returns are swapped for a placeholder on write
 * and restored on read, so a\rb is stored as a_R_b and comes back as a\rb. All state is static, so
 * every instance shares the preferences, editor and context of the most recently constructed one.
 */
package com.calranor.playground.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.calranor.playground.SecureInfo;
import com.calranor.playground.SecureInfoManagerInterface;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SecureInfoManager extends SecureInfoManagerInterface {

    public SecureInfoManager(Context context){
        m_context = context;
        Init();
    }

    /**
     * This must run before Find or any write method, since they use the preferences and editor it
     * creates; the constructor calls it.
     */
    public void Init(){
        // Preferences file is named after the package
        m_sharedPrefs = m_context.getSharedPreferences(m_context.getPackageName(), Context.MODE_PRIVATE);
        m_prefsEditor = m_sharedPrefs.edit();
    }
    /**
     * Clears only the context; the preferences and editor stay set, so reads and writes keep
     * working.
     */
    public void Uninit(){
        m_context = null;
    }

    /**
     * For a missing key the output value is left unchanged and isSuccess is set to false.
     */
    public void Find(String keyToLookup, SecureInfo outputVal){
        String returnedValue = m_sharedPrefs.getString(keyToLookup, null);

        if(returnedValue != null) {
            String decodedValue = returnedValue.replaceAll(PREF_NEWLINE_DELIM, US_NEWLINE_DELIM);
            outputVal.setValue(decodedValue);
        }

        outputVal.setIsSuccess(returnedValue != null);
    }

    public boolean Insert(String keyToInsert, String valueToInsert){
        // Carriage returns are stored as PREF_NEWLINE_DELIM.
        assert(!valueToInsert.contains(US_NEWLINE_DELIM));

        String encodedValue = valueToInsert.replaceAll(US_NEWLINE_DELIM, PREF_NEWLINE_DELIM);

        m_prefsEditor.putString(keyToInsert, encodedValue);

        // commit() writes to disk synchronously before returning.
        m_prefsEditor.commit();
        return true;
    }

    public boolean Update(String keyToUpdate, String updatedValue){
        String encodedValue = updatedValue.replaceAll(US_NEWLINE_DELIM, PREF_NEWLINE_DELIM);

        m_prefsEditor.putString(keyToUpdate, encodedValue);
        m_prefsEditor.commit(); //saves the changes on prefsEditor

        return true;
    }
    //This 'Remove' just removes item by item.
    public boolean Remove(String keyToRemove){
        //pass a key to Remove, and only that one is removed
        m_prefsEditor.remove(keyToRemove);
        m_prefsEditor.commit();
        return true;
    }

    // Removes every key that starts with the given prefix.
    public boolean RemoveAll(String keyStartToRemove){
        Map<String, ?> allSharedPref = m_sharedPrefs.getAll();

        Set<String> allKeys = allSharedPref.keySet();

        // Each matching key is removed with its own commit. An empty prefix matches every key, and
        // the prefix user_ removes user_id but not id.
        for(Iterator<String> it = allKeys.iterator(); it.hasNext();){
            String currentKey =  it.next();
            if(currentKey.startsWith(keyStartToRemove)){
                Remove(currentKey);
            }
        }
        return true;
    }

    private static Context m_context;
    private static SharedPreferences m_sharedPrefs = null;
    private static SharedPreferences.Editor m_prefsEditor = null;

    private static final String US_NEWLINE_DELIM = "\r";
    //placeholder stored in place of a carriage return
    private static final String PREF_NEWLINE_DELIM = "_R_";
}
