package com.hj.bwfy1.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hzj.beiwaifayu.R;

/**
 * Adapter over explorer.files. getItem always returns null and getItemId always returns 0, so
 * click handling has to work from the position alone.
 */
final class FileListAdapter extends BaseAdapter
{

    @Override
    public final int getCount()
    {
        // A null file array shows an empty list rather than throwing.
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
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        FileViewHolder fileviewholder;
        // A new row is inflated only when none is recycled. Its holder is kept in the view tag so
        // later binds reuse it.
        if(view == null)
        {
            LayoutInflater layoutinflater = (LayoutInflater)explorer.context.getSystemService("layout_inflater");
            view = layoutinflater.inflate(R.layout.explorerrow, viewgroup, false);
            fileviewholder = new FileViewHolder(explorer, view);
            view.setTag(fileviewholder);
        } else
        {
            fileviewholder = (FileViewHolder)view.getTag();
        }
        // The background is set again on every bind because recycled rows keep whatever the
        // previous item set.
        fileviewholder.rowView.setBackgroundDrawable(explorer.context.getResources().getDrawable(R.drawable.listview_bg));
        if(explorer.files[i].isFile())
        {
            // Files ending in ".hj" get their own icon. Every other regular file gets the generic
            // one.
            if(explorer.files[i].getPath().endsWith(".hj"))
                fileviewholder.getIconView().setImageDrawable(explorer.context.getResources().getDrawable(R.drawable.file_hj));
            else
                fileviewholder.getIconView().setImageResource(R.drawable.file_icon);
            fileviewholder.getNameView().setText(explorer.files[i].getName());
            fileviewholder.getNameView().setTextColor(explorer.context.getResources().getColor(R.color.explorer_text));
        } else
        if(explorer.files[i].isDirectory())
        {
            fileviewholder.getIconView().setImageResource(R.drawable.folder_icon);
            String s = explorer.files[i].getPath();
            // The folder name is the text after the last "/", e.g. "/sdcard/books" becomes
            // "books".
            fileviewholder.getNameView().setText(s.substring(s.lastIndexOf("/") + 1, s.length()));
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
