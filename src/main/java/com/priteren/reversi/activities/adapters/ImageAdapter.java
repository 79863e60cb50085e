/*
 * Supplies an Android adapter view with a square board of identical cells. The constructor turns
 * Board's static display metrics, reserved heights and GRIDSIZE into one cell side length.
 * getCount reports how many cells to show, GRIDSIZE squared for the supported sizes, taken from
 * the length of a size-specific array. getView inflates or recycles the grid_image layout and
 * forces its img child to that square size. Board.displayMetrics, Board.occupied,
 * Board.mGestureThreshold and Board.GRIDSIZE must be set before an adapter is built. Cell sizes
 * are also published through two static fields that any other code can read.
 */
package com.priteren.reversi.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priteren.reversi.R;
import com.priteren.reversi.activities.Board;
import com.priteren.reversi.utils.Logger;

public class ImageAdapter extends BaseAdapter {

    /**
     * Held only so the constructor can look up the layout inflater service; nothing else here
     * reads it.
     */
    Context context;
    /**
     * Side length in pixels for every cell; used for both width and height so cells stay square.
     */
    public int sizeToSet;
    /**
     * Not the screen height but the pixel height one cell would get if the usable board height
     * were split into GRIDSIZE rows.
     */
    int screenHeight;
    /**
     * Pixel width one cell would get across GRIDSIZE columns; compared with screenHeight to pick
     * the square size.
     */
    int screenWidth;
    /**
     * Static, so it is shared by all adapter instances and keeps the last value written. It is set
     * to sizeToSet only when getView inflates a fresh cell, and stays 0 until that first happens.
     */
    public static int imageLayoutSize = 0;
    /**
     * Static and shared like imageLayoutSize, and written at the same point. It receives the
     * padding converted from additionalDp, which is 0 in getView, so it always ends up 0.
     */
    public static int imageRemovalSize = 0;
    /**
     * Tag passed to Logger when getView catches an exception.
     */
    private static final String EXCEPTION_TAG = "Exception";

    /**
     * Sizing happens once, here, so a later change to Board's metrics or GRIDSIZE does not reach
     * an existing adapter. Example: heightPixels 1920, occupied 400, threshold 20, GRIDSIZE 8
     * gives (1920-400-20)/8 = 187. Width 1080 gives (1080-20)/8 = 132. The smaller, 132, becomes
     * sizeToSet.
     */
    public ImageAdapter(Context c) {
        context = c;
        // Fetched before the sizing math because getView relies on it to build every new cell.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Subtracts the space Board reserves vertically (occupied plus the gesture threshold)
        // before dividing by the row count; integer division drops any remainder pixels.
        screenHeight = (Board.displayMetrics.heightPixels - Board.occupied - Board.mGestureThreshold) / Board.GRIDSIZE;
        // Only the gesture threshold is removed horizontally, with nothing for occupied, before
        // dividing by the column count.
        screenWidth = (Board.displayMetrics.widthPixels - Board.mGestureThreshold)/ Board.GRIDSIZE;
        // Takes the smaller of the two per-cell dimensions so a square cell fits both ways. The
        // three branches amount to min(screenHeight, screenWidth).
        if (screenHeight > screenWidth) {
            // Taller than wide per cell, so width limits the square.
            this.sizeToSet = screenWidth;
        } else if (screenHeight < screenWidth) {
            // Wider than tall, so height limits the square.
            this.sizeToSet = screenHeight;
        } else {
            // Equal dimensions; either works, and width is chosen.
            this.sizeToSet = screenWidth;
        }
    }


    /**
     * The cell count is the length of an array built for the current GRIDSIZE. The arrays hold the
     * same drawable id in every slot, so only their lengths matter: 64, 36, 100, 144 and 196 for
     * sizes 8, 6, 10, 12 and 14. Each array is rebuilt on every call because it is a local.
     */
    public int getCount() {
        // GRIDSIZE is read on each call, not cached, so the count follows whatever Board holds
        // when the adapter view asks.
        if (Board.GRIDSIZE == 8) {
            //8x8
            Integer[] thumbIds_8 = {
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            };
            // 64 entries, 8 x 8.
            return thumbIds_8.length;
        } else if (Board.GRIDSIZE == 6) {
            //6x6
            Integer[] thumbIds_6 = {
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,
            };
            // 36 entries, 6 x 6.
            return thumbIds_6.length;
        } else if (Board.GRIDSIZE == 10) {
            //10x10
            Integer[] thumbIds_10 = {
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            };
            // 100 entries, 10 x 10.
            return thumbIds_10.length;
        } else if (Board.GRIDSIZE == 12) {
            //12x12
            Integer[] thumbIds_12 = {
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            };
            // 144 entries, 12 x 12.
            return thumbIds_12.length;
        } else if (Board.GRIDSIZE == 14) {
            //14x14
            Integer[] thumbIds_14 = {
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
                    R.drawable.greensq,
            };
            // 196 entries, 14 x 14.
            return thumbIds_14.length;
        } else {
            // Any other GRIDSIZE falls back to the instance array thumbIds, which has 64 entries.
            // Such a size then gets 64 cells even though the constructor sized them for GRIDSIZE
            // rows and columns.
            return thumbIds.length;
        }
    }

    /**
     * Cells carry no data object; every position returns null.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every position reports id 0, so cells cannot be told apart by id.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Position is not used: every cell looks the same, differing only in whether a new view is
     * inflated or a recycled one is reused. Exceptions are caught and logged rather than thrown.
     * If inflation itself throws, grid is still null and null is returned. If a later step throws,
     * the inflated view is returned without its size applied.
     */
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // Starts as null so a value exists to return from the catch path.
        View grid = null;
        // Extra spacing in density-independent pixels; at 0 the converted padding is 0.
        float additionalDp = 0;
        try {
            // Getting pixels for dp
            final float scale = Board.displayMetrics.density;
            // The usual dp-to-pixel rounding: multiply by density and add 0.5 before truncating.
            // With density 2.0 and 3 dp this gives (int)6.5 = 6; with additionalDp 0 it gives
            // (int)0.5 = 0.
            int pixelPadding = (int) (additionalDp * scale + 0.5f);

            // A null convertView means the adapter view has no recycled cell to offer, so a new
            // one must be built.
            if (convertView == null) {
                // Inflating with a null parent drops the layout params from the XML root. The size
                // therefore comes only from the explicit params set on img just below.
                grid = inflater.inflate(R.layout.grid_image, null);
                // The layout must contain a view with id img that is an ImageView. Otherwise the
                // cast or the following call throws and is caught below.
                ImageView img = grid.findViewById(R.id.img);
                // LinearLayout.LayoutParams assumes img's parent in grid_image is a LinearLayout;
                // both width and height are set to sizeToSet to make the cell square.
                img.setLayoutParams(new LinearLayout.LayoutParams(this.sizeToSet, this.sizeToSet));
                // Published only on this branch, so code reading the static fields before any cell
                // has been inflated sees 0.
                imageLayoutSize = sizeToSet;
                imageRemovalSize = pixelPadding;
            } else {
                // A recycled cell already holds the layout, so inflation is skipped.
                grid = convertView;
                ImageView img = grid.findViewById(R.id.img);
                // The size is applied again because a recycled view may have been sized by another
                // adapter instance with a different sizeToSet.
                img.setLayoutParams(new LinearLayout.LayoutParams(this.sizeToSet, this.sizeToSet));
            }
        } catch (Exception e) {
            // Swallowed after logging so one bad cell does not abort drawing the rest of the grid.
            Logger.logException(EXCEPTION_TAG, e);
        }
        return grid;
    }

    /**
     * Assigned in the constructor and used by getView for every new cell; declared here but it is
     * still an instance field set before any getView call.
     */
    LayoutInflater inflater;

    //Default
    public Integer[] thumbIds = {
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,
            R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,R.drawable.greensq,

    };

}
