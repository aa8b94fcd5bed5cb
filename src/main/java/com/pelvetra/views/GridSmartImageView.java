/*
 * Image view that tiles one to four remote images into a single LayerDrawable, clipped to rounded
 * corners. setImageUrls hashes the path set into a key and reuses the cached LayerDrawable for it.
 * On a miss it builds one from the layer resource for that grid size and starts a load per cell.
 * Each cell first gets the placeholder, then the downloaded bitmap through GridImageLoadCallback.
 * setCellBitmap scales that bitmap, swaps it into its layer and caches the drawable again. Only
 * completions whose key still matches currentKey change what the view displays.
 */
package com.pelvetra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;

import com.pelvetra.gero.R;
import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.SmartImage;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.WebImage;

import java.util.ArrayList;

public class GridSmartImageView extends SmartImageView {
    /**
     * Shared by all instances and keyed by the hash from buildCacheKey. Each value is the
     * LayerDrawable for that set of paths. It holds the 20 sets used last, and the others leave it.
     * Reached through getCache.
     */
    private static LruCache cache = new LruCache(20);
    private Paint shapePaint;
    private Paint maskPaint;
    private RectF bounds;
    private float radius;
    private float baseSize;
    private Drawable placeholderDrawable;
    /**
     * Key of the path set last given to setImageUrls, or null after an empty call; setCellBitmap
     * redisplays only when its key equals this, so loads from an earlier set never replace the
     * current image.
     */
    private Integer currentKey;
    /**
     * Loader tasks started by loadCell and not yet finished; GridImageLoadCallback removes each
     * one when it completes.
     */
    ArrayList tasks;

    public GridSmartImageView(Context ctx)
    {
        super(ctx);
        tasks = new ArrayList();
        radius = 0.0F;
        placeholderDrawable = null;
        init(ctx, ((AttributeSet) (null)));
    }

    public GridSmartImageView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        tasks = new ArrayList();
        radius = 0.0F;
        placeholderDrawable = null;
        init(ctx, attrs);
    }

    public GridSmartImageView(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        tasks = new ArrayList();
        radius = 0.0F;
        placeholderDrawable = null;
        init(ctx, attrs);
    }

    /**
     * Scales the source by the larger of the two target/source ratios so it covers the whole
     * target, centers it, and lets the canvas cut off the overflow. For a 200x100 source into
     * height 100, width 50: scale = max(0.25, 1) = 1 and left = (50 - 200) / 2 = -75, so only the
     * middle 50 columns remain. Height is passed before width. On NullPointerException it returns
     * null.
     */
    private static Bitmap centerCropBitmap(Bitmap originalBitmap, int targetHeight, int targetWidth)
    {
        Bitmap bitmap = null;
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        float scale = Math.max((float)targetWidth / (float)width, (float)targetHeight / (float)height);
        float scaledWidth = (float)width * scale;
        float scaledHeight = (float)height * scale;
        float left = ((float)targetWidth - scaledWidth) / 2.0F;
        float top = ((float)targetHeight - scaledHeight) / 2.0F;
        RectF rectf = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        try
        {
            Bitmap bitmap1 = Bitmap.createBitmap(targetWidth, targetHeight, originalBitmap.getConfig());
            Canvas canvas = new Canvas(bitmap1);
            canvas.drawBitmap(originalBitmap, null, rectf, null);
            bitmap = bitmap1;
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Loads the layered resource for a grid of 1 to 4 cells; any other size throws.
     */
    private LayerDrawable getLayerDrawable(int i)
    {
        switch(i)
        {
        case 1:
            return (LayerDrawable)getResources().getDrawable(R.drawable.layers_1);

        case 2:
            return (LayerDrawable)getResources().getDrawable(R.drawable.layers_2);

        case 3:
            return (LayerDrawable)getResources().getDrawable(R.drawable.layers_3);

        case 4:
            return (LayerDrawable)getResources().getDrawable(R.drawable.layers_4);

        }
        throw new IllegalArgumentException("invalid grid size");
    }

    private void init(Context ctx, AttributeSet attrs)
    {
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        shapePaint = new Paint(1);
        bounds = new RectF();
        TypedArray typedarray;
        typedarray = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.GridSmartImageView, 0, 0);
        try
        {
            // Attribute 0 switches rounding on and attribute 1 gives the radius; without it the
            // radius stays 0 and corners are square.
            if(typedarray.getBoolean(0, false))
                setRadius((float)typedarray.getDimension(1, 0.0F));
            int placeholderId = typedarray.getResourceId(2, 0);
            if(placeholderId != 0)
                setPlaceholder(getResources().getDrawable(placeholderId));
            // Unit 1 is density-independent pixels, so 100dp becomes 200px on a display with
            // density 2; half of this is the side of a quarter cell.
            setBaseSize((int)TypedValue.applyDimension(1, 100F, getResources().getDisplayMetrics()));
        }
        finally
        {
            typedarray.recycle();
        }
    }

    static void applyPlaceholder(GridSmartImageView smartimageview, Integer keyVal, int gridSize, int position, Drawable placeholder)
    {
        smartimageview.applyDrawable(keyVal, gridSize, position, placeholder);
    }

    /**
     * Shows the placeholder in the cell at once, then, if there is a source, queues a task on the
     * inherited thread pool whose callback later fills the same cell. With a null source the
     * placeholder stays.
     */
    private void loadCell(Integer nextKey, int grid_size, int position, SmartImage source, Drawable placeholder)
    {
        applyDrawable(nextKey, grid_size, position, placeholder);
        invalidate();
        SmartImageTask loaderTask;
        if(source != null)
        {
            loaderTask = new SmartImageTask(getContext(), source);
            loaderTask.setOnCompleteHandler(new GridImageLoadCallback(this, loaderTask, nextKey, grid_size, position, placeholder));
            tasks.add(loaderTask);
            threadPool.execute(loaderTask);
        }
    }

    /**
     * Puts the placeholder into a cell as a bitmap; a null placeholder leaves the cell as it is. A
     * BitmapDrawable lends its own bitmap, and any other drawable is drawn onto a new ARGB_8888
     * bitmap of its intrinsic size, which must be positive for createBitmap to accept it.
     */
    private void applyDrawable(Integer nextKey, int grid_size, int position, Drawable placeholder)
    {
        if(placeholder != null) {
            if(placeholder instanceof BitmapDrawable)
            {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)placeholder;
                setCellBitmap(nextKey, grid_size, position, bitmapDrawable.getBitmap());
            }
            else
            {
                Bitmap bitmap = Bitmap.createBitmap(placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                placeholder.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                placeholder.draw(canvas);
                setCellBitmap(nextKey, grid_size, position, bitmap);
            }
        }
    }

    /**
     * Joins the first grid_size paths, each closed by a bar, writing missing or empty ones as
     * placeholder, and returns the string's hash. Paths {"a.jpg"} with grid_size 2 give
     * "|a.jpg|placeholder|"; paths past grid_size are ignored.
     */
    private static Integer buildCacheKey(int grid_size, String filesPath[])
    {
        Integer cacheKey;
        String partialUrl = "|";
        for(int i = 0; i < grid_size; i++)
        {
            if(i < filesPath.length && filesPath[i] != null && filesPath[i].length() > 0)
                partialUrl = partialUrl.concat(filesPath[i]);
            else
                partialUrl = partialUrl.concat("placeholder");
            partialUrl = partialUrl.concat("|");
        }

        cacheKey = Integer.valueOf(partialUrl.hashCode());
        return cacheKey;
    }

    /**
     * Only fetching the reference is synchronized here. LruCache synchronizes its own get and put.
     */
    private static synchronized LruCache getCache()
    {
        return cache;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Maps the drawable's bounds through the image matrix and padding so the rounded mask
        // covers exactly the drawn image. With no drawable nothing is drawn.
        int count;
        Drawable drawable;
        drawable = getDrawable();
        if(drawable == null)
            return;
        bounds.set(drawable.getBounds());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());

        // Clip the image to a rounded rectangle
        count = canvas.saveLayer(bounds, null, 31);
        canvas.drawRoundRect(bounds, radius, radius, shapePaint);
        // Restoring this layer blends it through maskPaint's SRC_IN, so the image drawn by
        // super.onDraw survives only inside the round rect drawn just before; 31 is ALL_SAVE_FLAG.
        canvas.saveLayer(bounds, maskPaint, 31);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    private void setBaseSize(float f)
    {
        baseSize = f;
    }

    private void setPlaceholder(Drawable drawable)
    {
        placeholderDrawable = drawable;
    }

    private void setRadius(float f)
    {
        radius = f;
    }

    /**
     * gridSize must be 1 to 4. Null or empty paths show the placeholder and clear currentKey.
     */
    public final void setImageUrls(int gridSize, String... partialPaths)
    {
        if(gridSize <= 0 || gridSize > 4)
            throw new IllegalArgumentException("invalid grid size");
        if(partialPaths == null || partialPaths.length == 0)
        {
            currentKey = null;
            setImageDrawable(placeholderDrawable);
        } else
        {
            Integer cacheKey = buildCacheKey(gridSize, partialPaths);
            currentKey = cacheKey;
            LayerDrawable cachedDrawable = (LayerDrawable)getCache().get(cacheKey);
            // A hit shows the drawable with its cells as already filled and starts no loads.
            if(cachedDrawable != null)
            {
                setImageDrawable(cachedDrawable);
                invalidate();
            } else
            {
                // A miss stores the fresh LayerDrawable before the loads start, so setCellBitmap
                // finds and fills this same instance under cacheKey.
                LayerDrawable layerDrawable = getLayerDrawable(gridSize);
                getCache().put(cacheKey, layerDrawable);
                setImageDrawable(layerDrawable);
                // Each cell index below gridSize gets a load; a missing, null or empty path gets a
                // null source and keeps the placeholder.
                for(int i = 0; i < gridSize; i++)
                    if(partialPaths.length > i && partialPaths[i] != null && partialPaths[i].length() > 0)
                        loadCell(cacheKey, gridSize, i, new WebImage(partialPaths[i]), placeholderDrawable);
                    else
                        loadCell(cacheKey, gridSize, i, null, placeholderDrawable);

            }
        }
    }

    /**
     * Fits the bitmap to its cell and swaps it into the cached LayerDrawable for the key. With
     * baseSize 200, size is 100: a 2-grid cell and the first cell of a 3-grid are center-cropped
     * to 100 wide by 200 tall, a 1-grid cell is scaled to 200x200, and all others to 100x100. A
     * null bitmap is ignored.
     */
    protected final void setCellBitmap(Integer nextKey, int grid_size, int position, Bitmap bitmap)
    {
        if(bitmap == null)
            return;
        int size = (int)(baseSize / 2.0F);
        Bitmap _bitmap;
        BitmapDrawable bitmapDrawable;
        // && binds tighter than ||, so this reads as grid 2, or grid 3 at position 0.
        if(grid_size == 2 || grid_size == 3 && position == 0)
        {
            _bitmap = centerCropBitmap(bitmap, (int)baseSize, size);
            bitmapDrawable = new BitmapDrawable(getResources(), _bitmap);
        } else
        if(grid_size == 1)
        {
            _bitmap = Bitmap.createScaledBitmap(bitmap, (int)baseSize, (int)baseSize, true);
            bitmapDrawable = new BitmapDrawable(getResources(), _bitmap);
        } else
        {
            _bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            bitmapDrawable = new BitmapDrawable(getResources(), _bitmap);
        }
        try
        {
            LayerDrawable layerDrawable = (LayerDrawable)getCache().get(nextKey);
            // If the entry has left the cache, a fresh drawable from the resource is filled and
            // put back.
            if(layerDrawable == null)
                layerDrawable = getLayerDrawable(grid_size);
            // Layer position+1 holds the cell, so layer 0 is never replaced here; the new drawable
            // takes that layer's bounds. An index past the last layer throws
            // ArrayIndexOutOfBoundsException, which is printed and the cell skipped.
            Drawable d = layerDrawable.getDrawable(position + 1);
            if(d != null)
            {
                bitmapDrawable.setBounds(d.copyBounds());
                switch(position)
                {
                case 0:
                    bitmapDrawable.setGravity(Gravity.LEFT | Gravity.TOP);
                    layerDrawable.setDrawableByLayerId(R.id.img1, bitmapDrawable);
                    break;
                case 1:
                    bitmapDrawable.setGravity(Gravity.RIGHT | Gravity.TOP);
                    layerDrawable.setDrawableByLayerId(R.id.img2, bitmapDrawable);
                    break;
                case 2:
                    // In a 3-grid the left column is cell 0, so cell 2 sits bottom right; in a
                    // 4-grid it sits bottom left.
                    if(grid_size == 4)
                        bitmapDrawable.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                    else
                        bitmapDrawable.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                    layerDrawable.setDrawableByLayerId(R.id.img3, bitmapDrawable);
                    break;
                case 3:
                    bitmapDrawable.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                    layerDrawable.setDrawableByLayerId(R.id.img4, bitmapDrawable);
                    break;
                }
                if (nextKey.equals(currentKey)) {
	                // ImageView ignores being given the drawable it already holds, so clearing
	                // first makes it take up the changed layers.
	                setImageDrawable(null);
	            	setImageDrawable(layerDrawable);
                }
                getCache().put(nextKey, layerDrawable);
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
        	ex.printStackTrace();
        }
    }
}
