package letters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * A filled shape (round or square) in one colour with a text, usually one letter, centred on it
 * in white. Built with builder().beginConfig()...endConfig().round().build(text, color).
 */
public class LetterDrawable extends ShapeDrawable {
    private final Paint textPaint;
    private final String text;
    private final int width;
    private final int height;

    private LetterDrawable(Builder builder, String text, int color) {
        super(builder.shape);
        this.text = text;
        this.width = builder.width;
        this.height = builder.height;
        getPaint().setColor(color);
        getPaint().setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        if (builder.font != null) {
            textPaint.setTypeface(builder.font);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (text == null || text.isEmpty()) {
            return;
        }
        Rect r = getBounds();
        int w = r.width();
        int h = r.height();
        textPaint.setTextSize(Math.min(w, h) / 2f);
        // The baseline is moved down by half the glyph height so the text sits in the middle.
        float y = r.exactCenterY() - ((textPaint.descent() + textPaint.ascent()) / 2f);
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public static class Builder {
        private int width = -1;
        private int height = -1;
        private Typeface font;
        private Shape shape = new RectShape();

        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /** A null font keeps the default typeface. */
        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder round() {
            this.shape = new OvalShape();
            return this;
        }

        public LetterDrawable build(String text, int color) {
            return new LetterDrawable(this, text, color);
        }
    }
}
