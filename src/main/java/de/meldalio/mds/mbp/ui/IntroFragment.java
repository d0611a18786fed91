/*
 * Shows one intro page: a title and an image that starts as a static picture and is replaced by an
 * animated GIF once loaded. create packs the page's three resource ids into the fragment arguments
 * as a Parcelable, and onCreate rejects a fragment without them. onViewCreated binds the views,
 * sets the title and static image, and starts LoadGifTask to decode the GIF off the main thread.
 * setUserVisibleHint and the task's completion both start or stop the animation to match page
 * visibility, so only the page on screen plays.
 */
package de.meldalio.mds.mbp.ui;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.hipmob.gifanimationdrawable.GifAnimationDrawable;

import de.meldalio.mds.mbp.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Implements an animated FTU fragment
 */
public final class IntroFragment extends Fragment {
    private static final String ARG_ITEM_DATA = "arg_item_data";

    @InjectView(R.id.intro_screenshot)
    ImageView mImage;

    @InjectView(R.id.intro_title)
    TextView mTitle;

    /**
     * Throws for null data rather than building a fragment that onCreate would reject later.
     */
    public static IntroFragment create(IntroFragmentItem itemData) {
        if (itemData == null) {
            throw new IllegalArgumentException("Item data must be set");
        }

        final IntroFragment f = new IntroFragment();
        // The item goes into the arguments, not a field, so it survives recreation of the fragment
        // by the system.
        final Bundle args = new Bundle(1);
        args.putParcelable(ARG_ITEM_DATA, itemData);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();

        // Fails fast when the fragment was created without create, for example through the bare
        // constructor.
        if (!validArguments(arguments)) {
            throw new IllegalArgumentException("Fragment arguments not set");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_fragment, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);

        final IntroFragmentItem item = getArguments().getParcelable(ARG_ITEM_DATA);

        mTitle.setText(item.titleId);

        // show the static image until the animation has been loaded
        mImage.setImageResource(item.imageStaticId);
        // Passes the raw GIF resource id to the task; if loading fails, the static image simply
        // stays in place.
        new LoadGifTask(this, mImage).execute(item.imageAnimationId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can be called before the view exists, so mImage may still be null, and the static image
        // is not an AnimationDrawable; both cases skip the restart.
        super.setUserVisibleHint(isVisibleToUser);

        // restart the animation whenever the visibility of the page changes
        if (mImage != null && mImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) mImage.getDrawable()).setVisible(isVisibleToUser, true);
        }
    }

    /**
     * Requires a non-null, non-empty bundle that holds the item key.
     */
    private boolean validArguments(Bundle args) {
        return args != null && !args.isEmpty()
                && args.containsKey(ARG_ITEM_DATA);
    }

    public static final class IntroFragmentItem implements Parcelable {
        public final int titleId;
        public final int imageStaticId;
        public final int imageAnimationId;

        public IntroFragmentItem(int titleId, int imageStaticId, int imageAnimationId) {
            this.titleId = titleId;
            this.imageStaticId = imageStaticId;
            this.imageAnimationId = imageAnimationId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the three ids in the same order the Parcel constructor reads them back; changing
         * one order without the other mixes up the ids.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(titleId);
            dest.writeInt(imageStaticId);
            dest.writeInt(imageAnimationId);
        }

        private IntroFragmentItem(Parcel in) {
            this.titleId = in.readInt();
            this.imageStaticId = in.readInt();
            this.imageAnimationId = in.readInt();
        }

        /**
         * Lets the Bundle rebuild items when the fragment arguments are restored.
         */
        public static final Parcelable.Creator<IntroFragmentItem> CREATOR = new Parcelable.Creator<IntroFragmentItem>() {
            public IntroFragmentItem createFromParcel(Parcel source) {
                return new IntroFragmentItem(source);
            }

            public IntroFragmentItem[] newArray(int size) {
                return new IntroFragmentItem[size];
            }
        };
    }

    /**
     * Holds the fragment and image view only weakly, so a decode still running after the page is
     * gone does not keep them in memory.
     */
    private static final class LoadGifTask extends AsyncTask<Integer, Void, AnimationDrawable> {
        private final WeakReference<Fragment> mFragmentReference;
        private final WeakReference<ImageView> mImageViewReference;

        private LoadGifTask(Fragment fragment, ImageView imageView) {
            mFragmentReference = new WeakReference<Fragment>(fragment);
            mImageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        @SuppressWarnings("ConstantConditions")
        protected AnimationDrawable doInBackground(Integer... params) {
            AnimationDrawable drawable = null;
            try {
                // A fragment that was already collected makes this throw. The catch below then
                // turns that, or any decoding failure, into a null result.
                Resources resources = mFragmentReference.get().getResources();
                InputStream gifStream = resources.openRawResource(params[0]);

                // The true argument makes the GIF play once rather than loop; each visibility
                // change restarts it.
                drawable = new GifAnimationDrawable(gifStream, true /* isOneShot */);
            } catch (Throwable ignored) { }
            return drawable;
        }

        @Override
        protected void onPostExecute(AnimationDrawable animation) {
            // Applies the drawable only when decoding worked and both fragment and view still
            // exist.
            if (animation != null) {
                final Fragment fragment = mFragmentReference.get();
                final ImageView imageView = mImageViewReference.get();

                if (fragment != null && imageView != null) {
                    imageView.setImageDrawable(animation);

                    // Starts the animation only if the page is currently visible, with restart set
                    // so it begins from the first frame.
                    animation.setVisible(fragment.getUserVisibleHint(), true /* restart */);
                }
            }
        }
    }
}
