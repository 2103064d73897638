/*
 * Supplies the file browser's entries to a ListView. Each row is an inflated explorerrow layout
 * whose FileViewHolder is kept in the view tag. The row gets an icon and a name depending on
 * whether the entry is a .hj file, another file or a directory. The row count reads explorer.files
 * on every call, so a replaced array shows on the next refresh.
 */
package com.hj.bwfy1.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hzj.beiwaifayu.R;

final class FileListAdapter extends BaseAdapter
{

    @Override
    public final int getCount()
    {
        // A null files array gives an empty list instead of an exception.
        return explorer.files != null ? explorer.files.length : 0;
    }

    @Override
    public final Object getItem(int i)
    {
        return null;
    }

    @Override
    public final long getItemId(int i)
    {
        return 0L;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        FileViewHolder holder;
        // Recycled rows reuse the holder from their tag, and only fresh rows inflate the layout.
        if(view == null)
        {
            LayoutInflater inflater = (LayoutInflater)explorer.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.explorerrow, parent, false);
            holder = new FileViewHolder(explorer, view);
            view.setTag(holder);
        } else
        {
            holder = (FileViewHolder)view.getTag();
        }
        // The background is set again on every bind, recycled rows included.
        holder.rowView.setBackgroundDrawable(explorer.context.getResources().getDrawable(R.drawable.listview_bg));
        if(explorer.files[position].isFile())
        {
            if(explorer.files[position].getPath().endsWith(".hj"))
                holder.getIconView().setImageDrawable(explorer.context.getResources().getDrawable(R.drawable.file_hj));
            else
                holder.getIconView().setImageResource(R.drawable.file_icon);
            holder.getNameView().setText(explorer.files[position].getName());
            holder.getNameView().setTextColor(explorer.context.getResources().getColor(R.color.explorer_text));
        } else
        if(explorer.files[position].isDirectory())
        {
            holder.getIconView().setImageResource(R.drawable.folder_icon);
            String path = explorer.files[position].getPath();
            // A directory's name is the text after the last slash, so /sdcard/music shows as
            // music. An entry that is neither a file nor a directory keeps whatever icon and text
            // the recycled row already had.
            holder.getNameView().setText(path.substring(path.lastIndexOf("/") + 1, path.length()));
        }
        return view;
    }

    final FileBrowserView explorer;

    public FileListAdapter(FileBrowserView fileexplorer)
    {
        super();
        explorer = fileexplorer;
    }
}
