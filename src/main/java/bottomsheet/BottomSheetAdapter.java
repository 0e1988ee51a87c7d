/*
 * Builds a RecyclerView of bottom-sheet options from the OptionItem list a subclass supplies
 * through createItems. Each item's viewType picks both the row layout and the view holder: type 0
 * is a plain title row, while camera, gallery, red and rotate rows get an icon and a click
 * listener that calls one presenter method. Holders tint their icon with the theme's secondary
 * colour, or red for the red row. The presenter and context passed to the constructor are shared
 * by every holder.
 */
package bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.BasePhotoHandler;
import com.telleria.circlehome.ui.UiHelper;
import com.tornevan.circle.R;
import logging.Logger;

import java.util.ArrayList;

public abstract class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.OptionViewHolder> {

    private final String TAG = BottomSheetAdapter.class.getCanonicalName();

    protected BasePhotoHandler presenter;
    protected Context context;
    protected ArrayList<OptionItem> items;

    /**
     * createItems runs from this constructor, before any subclass field initializers have run, so
     * an override may only use what is already set here: context and presenter.
     */
    public BottomSheetAdapter(Context context, BasePhotoHandler presenter) {
        this.context = context;
        this.presenter = presenter;
        initItems();
    }

    public abstract ArrayList<OptionItem> createItems();

    private void initItems() {
        this.items = createItems();
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        final OptionItem item = items.get(position);
        // A non-null text string takes precedence over titleResId; the OptionItem constructor
        // starts text as null, so the resource id is used.
        if (item.text != null) {
            holder.title.setText(item.text);
        } else {
            holder.title.setText(item.titleResId);
        }
        Logger.debug(TAG, "onBindViewHolder=" + holder.title.getText().toString());
    }

    @Override
    public BottomSheetAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only type 0 gets the title layout; every other value, including unrecognized ones,
        // inflates the option layout.
        int layoutId = (viewType == 0) ? R.layout.item_bottomsheet_option_title
                : R.layout.item_bottomsheet_option;
        OptionViewHolder holder = null;
        Logger.debug(TAG, "onCreateViewHolder viewType=" + viewType);
        View itemView = inflater.inflate(layoutId, parent, false);
        if (viewType != OptionItem.VIEWTYPE_TITLE) {
            // Default icon, kept by the red row because its case sets none.
            int iconId = com.tornevan.circle.R.drawable.ic_clear_black_24dp;
            switch (viewType) {
                case OptionItem.VIEWTYPE_CAMERA:
                    holder = new CameraViewHolder(itemView);
                    iconId = R.drawable.ic_photo_camera_black_24dp;
                    break;
                case OptionItem.VIEWTYPE_GALLERY:
                    holder = new GalleryViewHolder(itemView);
                    iconId = R.drawable.ic_insert_photo_black_24dp;
                    break;
                case OptionItem.VIEWTYPE_RED:
                    holder = new RedViewHolder(itemView);
                    break;
                case OptionItem.VIEWTYPE_ROTATE:
                    holder = new RotateViewHolder(itemView);
                    iconId = R.drawable.ic_rotate_black_24dp;
                    break;
                // An unrecognized type leaves holder null, so no icon is set.
                default:
                    Logger.warn(TAG, "onCreateViewHolder unrecognized viewtype");
                    break;
            }
            if (holder != null) {
                holder.icon.setImageResource(iconId);
            }
            return holder;
        }
        // Title rows get a plain holder with no click listener.
        return new OptionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is what onCreateViewHolder receives as viewType, e.g. an item
        // built with VIEWTYPE_GALLERY (2) gets a GalleryViewHolder and the photo icon.
        return items.get(position).viewType;
    }

    /**
     * Looks up the title and icon views by id; the icon may be absent from the layout, which the
     * constructor checks before tinting.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        int tintColor;

        public OptionViewHolder(View itemView) {
            this(itemView, UiHelper.getSecondaryColor(itemView.getContext()));
        }

        public OptionViewHolder(View itemView, int tintColor) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txtOptionName);
            icon = (ImageView) itemView.findViewById(R.id.imgOptionIcon);
            this.tintColor = tintColor;
            // SRC_IN keeps the icon's shape and paints it in tintColor; the filter stays on the
            // ImageView, so the icon set later in onCreateViewHolder is tinted too.
            if (icon != null) {
                icon.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private class CameraViewHolder extends OptionViewHolder {
        View.OnClickListener clickListener;

        private CameraViewHolder(View view) {
            super(view);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the camera only if checkPermission returns true; otherwise this
                    // click does nothing further itself.
                    if (presenter.checkPermission()) {
                        presenter.launchCamera();
                    }
                }
            };
            view.setOnClickListener(clickListener);
        }
    }

    private class GalleryViewHolder extends OptionViewHolder {
        View.OnClickListener clickListener;

        private GalleryViewHolder(View view) {
            super(view);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.launchPhotoChooser();
                }
            };
            view.setOnClickListener(clickListener);
        }
    }

    private class RedViewHolder extends OptionViewHolder {
        View.OnClickListener clickListener;

        private RedViewHolder(View view) {
            // Passes Color.RED so this row's icon is tinted red instead of the secondary colour.
            super(view, Color.RED);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onPhotoCaptured();
                }
            };
            view.setOnClickListener(clickListener);
        }
    }

    private class RotateViewHolder extends OptionViewHolder {
        View.OnClickListener clickListener;

        private RotateViewHolder(View view) {
            super(view);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onPhotoCancelled();
                }
            };
            view.setOnClickListener(clickListener);
        }
    }

    public class OptionItem {

        /**
         * onCreateViewHolder switches on these values; any other non-zero value is logged as
         * unrecognized.
         */
        public static final int VIEWTYPE_TITLE = 0;
        public static final int VIEWTYPE_CAMERA = 1;
        public static final int VIEWTYPE_GALLERY = 2;
        public static final int VIEWTYPE_RED = 3;
        public static final int VIEWTYPE_ROTATE = 4;

        private int titleResId;
        private String text;
        private int viewType;

        public OptionItem(int titleResId, int viewType) {
            this.titleResId = titleResId;
            this.viewType = viewType;
            this.text = null;
        }
    }
}
