package com.veldavia.pgnreader;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the subfolders of a folder and its files with one of the FORMAT_FILTER endings, starting at
 * START_PATH. A tap on a folder (or on "..") opens it; a tap on a file finishes with RESULT_OK and
 * the file's full path in RESULT_PATH. Only SelectionMode.MODE_OPEN is offered.
 */
public class FileDialog extends ListActivity {
    private static final String PARENT_FOLDER = "..";

    private String[] formatFilter;
    /**
     * Parallel to the adapter's rows.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        formatFilter = getIntent().getStringArrayExtra("FORMAT_FILTER");
        String startPath = getIntent().getStringExtra("START_PATH");
        openFolder(new File(startPath == null ? "/" : startPath));
    }

    private boolean isAccepted(File file) {
        if (formatFilter == null)
            return true;
        for (String format : formatFilter)
            if (file.getName().toLowerCase().endsWith("." + format.toLowerCase()))
                return true;
        return false;
    }

    private void openFolder(File folder) {
        setTitle(folder.getPath());
        files.clear();
        List<String> names = new ArrayList<>();

        if (folder.getParentFile() != null) {
            files.add(folder.getParentFile());
            names.add(PARENT_FOLDER);
        }
        File[] content = folder.listFiles();
        if (content != null) {
            // Folders first, then the accepted files, each group by name.
            Arrays.sort(content);
            for (File file : content)
                if (file.isDirectory()) {
                    files.add(file);
                    names.add(file.getName() + "/");
                }
            for (File file : content)
                if (file.isFile() && isAccepted(file)) {
                    files.add(file);
                    names.add(file.getName());
                }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        File file = files.get(position);

        if (file.isDirectory())
            openFolder(file);
        else {
            Intent result = new Intent();
            result.putExtra("RESULT_PATH", file.getPath());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
