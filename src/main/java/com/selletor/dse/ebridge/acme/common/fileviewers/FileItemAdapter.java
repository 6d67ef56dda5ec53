/*
 * Shows a list of Browsable entries as rows, using a folder layout or a file layout depending on
 * isFolder. Folder rows show the folder name and have their click and long-click listeners
 * cleared. File rows show the path, modified text and size, and one entry type gets a special
 * icon. getItem and getView read the list given to the constructor.
 */
package com.selletor.dse.ebridge.acme.common.fileviewers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import gallery.Browsable;
import gallery.FileEntry;
import gallery.FolderEntry;

import java.util.ArrayList;

class FileItemAdapter extends ArrayAdapter<Browsable> {

    /**
     * Taken from the context's system service in the constructor and used to inflate every row in
     * getView.
     */
    private LayoutInflater inflater;
    /**
     * This is the list passed to the superclass. getItem and getView index it directly, so a
     * position outside its range throws IndexOutOfBoundsException.
     */
    private ArrayList<Browsable> items;

    FileItemAdapter(final Context context, final int rowLayoutResourceId, ArrayList<Browsable> items) {
        super(context, rowLayoutResourceId, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public Browsable getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is set on the parent list on every call, so the rows' child views cannot take
        // focus.
        parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        final Browsable fileEntry = items.get(position);
        // A null entry skips both branches, and the convertView passed in is returned unchanged,
        // which may be null.
        if (fileEntry != null) {
            FileEntry file;
            // isFolder decides the cast: a folder must be a FolderEntry and anything else a
            // FileEntry, or the cast throws ClassCastException.
            if (fileEntry.isFolder()) {
                FolderEntry folderEntry = (FolderEntry)fileEntry;
                convertView = inflater.inflate(LayoutIds.folderListItem, null);
                // Folder rows keep no click or long-click listeners of their own and are made not
                // long-clickable.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                ((TextView) convertView.findViewById(ViewIds.folderName)).setText(folderEntry.getFolderName());
            } else {
                convertView = inflater.inflate(LayoutIds.fileListItem, null);
                file = (FileEntry)fileEntry;
                TextView textView= (TextView) convertView.findViewById(ViewIds.filePath);
                textView.setText(file.getPath());
                ((TextView) convertView.findViewById(ViewIds.fileModified)).setText(file.getModifiedText());
                ((TextView) convertView.findViewById(ViewIds.fileSize)).setText(file.getSizeText());
                ImageView imageView = (ImageView)convertView.findViewById(ViewIds.fileIcon);
                // Only entries whose getType returns 2 get the fileTypeIcon drawable. Other file
                // rows keep the icon their layout defines.
                if (fileEntry.getType()==2) {
                    imageView.setImageResource(DrawableIds.fileTypeIcon);
                }
            }
        }
        return convertView;
    }
}
