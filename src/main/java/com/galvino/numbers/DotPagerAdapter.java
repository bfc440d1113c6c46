/*
 * Supplies the help-screen pages to a ViewPager. Each page inflates slide_layout and fills it with
 * the image, title and text found at the same index of three parallel resource arrays. The page
 * count comes from the title array, so all three arrays must keep the same length. Text sizes,
 * image height and margins are computed from the view size reported by GameManager, so pages scale
 * with the screen rather than with fixed layout values. The inflated root view is both added to
 * the container and returned as the page key, which isViewFromObject and destroyItem then match
 * and remove.
 */
package com.galvino.numbers;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

public class DotPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;

    /**
     * Index i here must line up with slideTitles[i] and slideTexts[i]; instantiateItem reads all
     * three arrays with the same position.
     */
    public int[] slideImages = {
            R.drawable.slide1,
            R.drawable.slide2,
            R.drawable.slide3,
            R.drawable.slide4,
            R.drawable.slide5,
            R.drawable.slide6,
            R.drawable.slide7
    };

    public int[] slideTitles = {
            R.string.help_slide1_title,
            R.string.help_slide2_title,
            R.string.help_slide3_title,
            R.string.help_slide4_title,
            R.string.help_slide5_title,
            R.string.help_slide6_title,
            R.string.help_slide7_title
    };

    public int[] slideTexts = {
            R.string.help_slide1,
            R.string.help_slide2,
            R.string.help_slide3,
            R.string.help_slide4,
            R.string.help_slide5,
            R.string.help_slide6,
            R.string.help_slide7
    };

    public DotPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Only the title array is counted, so a shorter image or text array would throw
        // ArrayIndexOutOfBoundsException when the last pages are instantiated.
        return slideTitles.length;
    }

    @Override
    public boolean isViewFromObject(View view,Object object) {
        // The cast throws ClassCastException unless the key is a RelativeLayout, so the root of
        // slide_layout has to stay a RelativeLayout.
        return view ==  (RelativeLayout)object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        float screenWidth = GameManager.getInstance().getViewWidth();
        float screenHeight = GameManager.getInstance().getViewHeight();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false takes layout params from the container without attaching the view; the
        // view is added explicitly before it is returned.
        View view = inflater.inflate(R.layout.slide_layout, container, false);

        ImageView slideImage = view.findViewById(R.id.slide_image);
        TextView slideHeading = view.findViewById(R.id.slide_heading);
        TextView slideDescription = view.findViewById(R.id.slide_description);

        LinearLayout backcolorLayout = view.findViewById(R.id.blue_bg);
        slideHeading.setTypeface(GameManager.getInstance().currentTypeface);
        slideDescription.setTypeface(GameManager.getInstance().currentTypeface);
        slideHeading.setTextColor(Color.WHITE);
        slideDescription.setTextColor(Color.WHITE);
        // Sizes are in raw pixels. For example, a 1080 px wide view gives a 70.2 px heading and
        // 45.36 px of description text before the layout and text scale factors are applied.
        slideHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.065f);
        slideDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.042f * GameManager.getInstance().getLayoutScale() * GameManager.getInstance().getTextScale());
        slideHeading.setText(context.getText(slideTitles[position]));
        slideDescription.setText(context.getText(slideTexts[position]));
        slideImage.setImageResource(slideImages[position]);
        // The image takes 38% of the view height, so a 1920 px tall view gives Math.round(729.6) =
        // 730 px.
        slideImage.getLayoutParams().height = Math.round(0.38f*screenHeight);
        LinearLayout.LayoutParams marginLayoutParams = (LinearLayout.LayoutParams) slideHeading.getLayoutParams();
        marginLayoutParams.setMargins(0, Math.round(0.04f*screenHeight), 0, Math.round(0.04f*screenHeight));
        slideHeading.setLayoutParams(marginLayoutParams);

        LinearLayout.LayoutParams marginPageLayoutParams = (LinearLayout.LayoutParams) slideHeading.getLayoutParams();
        marginPageLayoutParams.setMargins(Math.round(0.05f*screenWidth), Math.round(0.05f*screenHeight),  Math.round(0.05f*screenWidth), Math.round(0.05f*screenHeight));
        slideHeading.setLayoutParams(marginPageLayoutParams);
        // The coloured band takes 48% of the height, so 1920 px gives Math.round(921.6) = 922 px.
        backcolorLayout.getLayoutParams().height = Math.round(0.48f*screenHeight);

        // The pager leaves adding the page to instantiateItem; the same view is returned as the
        // key.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,Object object){
        // This removes exactly the root view that instantiateItem added and returned for this
        // position.
        container.removeView((RelativeLayout)object);
    }
}
