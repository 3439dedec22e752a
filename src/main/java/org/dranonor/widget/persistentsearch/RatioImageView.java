/*
 * Image view whose measured size keeps a width to height ratio. The ratio and which side stays
 * fixed come from the imgRatio and imgLockHeight XML attributes or from the setters. onMeasure
 * lets the superclass measure first, then derives one side from the other.
 */
package org.dranonor.widget.persistentsearch;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public final class RatioImageView extends AppCompatImageView {
    private static final float DEFAULT_RATIO = 1.0f;
    private static final boolean DEFAULT_LOCK_HEIGHT = false;

    private float ratio = DEFAULT_RATIO;
    private boolean lockHeight = DEFAULT_LOCK_HEIGHT;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractAttribute(attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        extractAttribute(attrs);
    }

    private void extractAttribute(AttributeSet attrs) {
        TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.RatioImageView,
                0,
                0);

        try {
            this.ratio = typedArray.getFloat(R.styleable.RatioImageView_imgRatio, DEFAULT_RATIO);
            this.lockHeight = typedArray.getBoolean(R.styleable.RatioImageView_imgLockHeight, DEFAULT_LOCK_HEIGHT);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(lockHeight) {
            // Height is kept and width becomes height times ratio, truncated by the cast: height
            // 100 with ratio 1.5 gives width 150.
            setMeasuredDimension((int)(getMeasuredHeight() * ratio), getMeasuredHeight());
        } else {
            // Width is kept and height becomes width divided by ratio: width 300 with ratio 2
            // gives height 150.
            setMeasuredDimension(getMeasuredWidth(), (int)(getMeasuredWidth() / ratio));
        }
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public boolean isLockHeight() {
        return lockHeight;
    }

    public void setLockHeight(boolean lockHeight) {
        this.lockHeight = lockHeight;
    }
}
