/*
 * Keeps a per-user JSON backup of leads on external storage and uploads it. The file is <external
 * storage>/net.lanranor.sbad/<event slug>/<login>.json; save appends one lead by reading the whole
 * list, adding the lead and rewriting the file, and send uploads the file as it stands.
 */
package net.lanranor.appgrade.lead;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.LeadBackupCallback;
import net.lanranor.model.Lead;
import net.lanranor.model.User;

import retrofit.mime.TypedFile;

public class LeadBackup {

    private File mFile;

    LeadBackup(){
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/net.lanranor.sbad/" + AppgradeApplication.getCurrentEventSlug();
            mFile = new File(path, User.getLogin() + ".json");
            // Parent folders come first, since createNewFile throws when the folder is missing;
            // errors here are only printed.
            mFile.getParentFile().mkdirs();
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new empty file holds no JSON, so Gson yields null and the check below turns that into an
     * empty list; an I/O error also gives an empty list.
     */
    private List<Lead> read(){
        List<Lead> leadList = new ArrayList<>();
        try (FileInputStream fileInputStream = new FileInputStream(mFile)) {
            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<List<Lead>>(){}.getType();
            leadList = gson.fromJson(new InputStreamReader(fileInputStream), listType);
            if (leadList == null) {
                leadList = new ArrayList<>();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return leadList;
    }

    /**
     * Returns the JSON of the stored list plus this lead without writing it, e.g. a file holding
     * [A] gives the text for [A, lead].
     */
    public String update(Lead lead){
        List<Lead> leadList = read();
        leadList.add(lead);
        Gson gson = new Gson();
        return gson.toJson(leadList);
    }

    public void save(Lead lead) {
        String json = update(lead);
        // FileOutputStream truncates the file before writing, so it ends up holding the complete
        // list; write errors are dropped.
        try (OutputStream outputStream = new FileOutputStream(mFile)) {
            outputStream.write(json.getBytes());
        } catch (IOException ignored) {}
    }

    /**
     * Uploads the file as application/json for the current event; with no request parameters for
     * the user, nothing is sent.
     */
    public void send() {
        TypedFile typedFile = new TypedFile("application/json", mFile);
        RequestParams requestParams = RequestsManager.getPassportRequestParamsForUser();
        if (requestParams != null) {
            requestParams.request.backupLead(AppgradeApplication.getCurrentEventSlug(), typedFile, "bb", new LeadBackupCallback());
        }
    }

}
