/*
 * Runs the first-launch setup of the library screen as an AsyncTask. onPreExecute loads the saved
 * books on the UI thread and shows a loading dialog when there are none. loadAll then decodes the
 * digit images, seeds default books, groups the books into shelves of six and loads the shared
 * animations. onPostExecute inflates the layout, lays out the shelves, and starts the update check
 * and the open counter. Results pass through fields of the Library object and static fields of
 * BitmapUtils and Animations, so the later steps depend on loadAll having run first.
 */
package com.hj.bwfy1;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;

import com.hj.bwfy1.core.Animations;
import com.hj.bwfy1.core.BitmapUtils;
import com.hj.bwfy1.core.BookDatabase;
import com.hj.bwfy1.core.NetworkUtil;
import com.hj.bwfy1.view.BookShelfView;
import com.hzj.beiwaifayu.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public final class InitTask extends AsyncTask
{
	private ProgressDialog progressDialog;
	LinkedList books;
	BookDatabase database;
	final Library library;
	
	@Override
    protected final void onPreExecute()
    {
	   database=new BookDatabase(library.getLibrary());
	   books=database.getBooks();
	   // An empty database means first launch; only then is the dialog created, so otherwise it
	   // stays null and onPostExecute checks for that before dismissing.
	   if(books.size()==0)
	   {
		   progressDialog=new ProgressDialog(library.getLibrary());
		   progressDialog.setMessage("初次启动程序，正在加载中...");
		   progressDialog.show();
	   }
       super.onPreExecute();
    }
	
	private Integer loadAll()
    {
		Context context = library.context;
		int screenWidth = library.screenWidth;
		int screenHeight = library.screenHeight;
		// Ten slots, one per asset num0.png to num9.png; a failed open leaves that slot null and
		// the loop goes on.
		BitmapUtils.digitBitmaps = new Bitmap[10];
	    for(int i=0;i<BitmapUtils.digitBitmaps.length;i++)
	    {
	     try{
	         InputStream is=context.getResources().getAssets().open("num"+i+".png");
	         Bitmap b=BitmapFactory.decodeStream(is);
	         is.close();
	         // Target size follows the screen with integer division, e.g. a 480x800 screen gives
	         // 12 by 21 pixels (480/40 and 800*13/480).
	         BitmapUtils.digitBitmaps[i]=BitmapUtils.scaleBitmap(b, screenWidth/40, screenHeight*13/480);
	        }catch(IOException e)
	        {
	         e.printStackTrace();
	        }
	}
		
    // Default books are inserted only when the database held none, so seeding happens once.
    if(books.size()==0)
    	books=database.insertDefaultBooks();
    int size=books.size();
    // Shelf count is size/6 rounded up, e.g. 13 books give 3 shelves: two full ones and one
    // holding a single book.
    if(books.size()%6==0)
    {
    	library.shelfCount=size/6;
    }
    else
    {
    	library.shelfCount=size/6+1;
    }
    library.shelves = new BookShelfView[library.shelfCount];
    for(int i=0;i<library.shelfCount;i++)
    {
    	LinkedList shelfBooks=new LinkedList();
    	// Shelf i gets books 6i to 6i+5, clipped at the list end, so only the last shelf may hold
    	// fewer than six.
    	for(int j=6*i;j<size&&j<6*i+6;j++)
    	{
    		shelfBooks.add(books.get(j));
    	}
    	library.shelves[i] = new BookShelfView(library.getLibrary(),shelfBooks);
    	library.shelves[i].showAllCovers();
    }
    Library host = library.getLibrary();
    Animations.waveScale = AnimationUtils.loadAnimation(host, R.anim.wave_scale);
    Animations.waveScaleOut = AnimationUtils.loadAnimation(host, R.anim.wave_scale_out);
    Animations.stepLeftOut = AnimationUtils.loadAnimation(host, R.anim.step_leftout);
    Animations.stepLeftIn = AnimationUtils.loadAnimation(host, R.anim.step_leftin);
    Animations.stepRightIn = AnimationUtils.loadAnimation(host, R.anim.step_rightin);
    Animations.stepRightOut = AnimationUtils.loadAnimation(host, R.anim.step_rightout);
    Animations.open = AnimationUtils.loadAnimation(host, R.anim.open);
    Animations.close = AnimationUtils.loadAnimation(host, R.anim.close);
    Animations.fadeIn = new AlphaAnimation(0, 1);// 定义了一个Alpha动画，参数表示它的变化
    Animations.fadeIn.setDuration(300);// 设置动画播放时间
    Animations.fadeIn.setFillAfter(true);// 动画结束后，让其保持结束时的状态
    Animations.fadeOut = new AlphaAnimation(1, 0);
    Animations.fadeOut.setDuration(300);
    Animations.fadeOut.setFillAfter(true);
    library.background = library.getBackground();
	try{
	   // The webview.db database file is deleted on every start, and any failure is ignored.
	   File databaseFile = library.getDatabasePath("webview.db");
	   databaseFile.delete();
	}catch(Exception e){}
	
    return 1;
    }
	
	
	@Override
    protected final Object doInBackground(Object[] params) {
        return loadAll();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread, so the views are inflated and set here, using the shelves that
        // loadAll built in the background.
        library.previousView = View.inflate(library.getLibrary(),R.layout.library, null);
        library.initView(library.previousView);
        for (int i = 0; i < library.shelfCount; i++) {
            library.shelves[i].layoutPages();
            library.shelves[i].refreshAllCovers();
        }
        library.getLibrary().setContentView(library.previousView);
        // The digit images are released once the shelves have been refreshed; code that runs after
        // this sees null slots.
        for (int i = 0; i < BitmapUtils.digitBitmaps.length; i++) {
            BitmapUtils.digitBitmaps[i] = null;
        }
        // The update check starts only when a network is available, while the open counter below
        // runs on every start.
        if (NetworkUtil.isNetworkAvailable(library.getLibrary())) {
           new UpdateCheckTask(library).execute();
        }           
       if (progressDialog != null) {
            progressDialog.dismiss();
        }
       new OpenCountTask(library).execute();
    }

	
	public InitTask(Library library) 
	{
        super();
        this.library = library;
    }
}
