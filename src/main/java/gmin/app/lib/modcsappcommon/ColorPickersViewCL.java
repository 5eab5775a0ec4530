/*
 * Draws a colour picker made of a preview box and three horizontal bands: a full hue ramp, a
 * sub-hue strip that enlarges a window of that ramp, and a strip of darker and lighter shades of
 * one sub-hue entry. Drags on a band change indices into static colour arrays. Picking a hue
 * rebuilds the sub-hue array from the window around it, and that in turn rebuilds the brightness
 * array, so the chain always refreshes in the order hue, sub-hue, brightness. Every draw
 * recomputes the band geometry, and setSelection and the touch mapping both depend on that
 * geometry. Each drag posts the three selected colour ints through a Handler to the caller's
 * change callback.
 */
package gmin.app.lib.modcsappcommon;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickersViewCL extends View implements View.OnTouchListener {
    /**
     * Margins in pixels. Both are 10, so the places in initLayout that use one where the other
     * might be expected give the same result.
     */
    private static int h_margin = 10, v_margin = 10;
    /**
     * The six ramp segments in genBasicHueColorsArray each add 43 entries (offsets 0, 6, ...,
     * 252), and 6 * 43 = 258 fills this array exactly.
     */
    private static int Gl_hueColors256[] = new int[256 + 2];
    /**
     * Both arrays are static, so every instance in the process shares them, and constructing
     * another view regenerates them for all instances.
     */
    private static int Gl_subHueColors[];
    private static int Gl_brightnessColors[];
    /**
     * The lookup start and end indices bound the hue window copied into the sub-hue array. The
     * three current indices point into the hue, sub-hue and brightness arrays and drive the
     * markers, the preview box and the values reported to callers.
     */
    private int Gl_hueLupStartColor_idx, Gl_hueLupEndColor_idx, Gl_currHueColorArr_idx, Gl_currSubHueColorArr_idx, Gl_currBrightColorArr_idx;
    private int mainColorBox_x, mainColorBox_y,mainColorBox_w, mainColorBox_h;
    private int hueBox_w, hueBox_h, hueBox_x, hueBox_y;
    private int subHueBox_w, subHueBox_h, subHueBox_x, subHueBox_y;
    private int brightnessBox_w, brightnessBox_h, brightnessBox_x, brightnessBox_y;
    private float dX, dY;
    /**
     * The change callback receives a ContentValues on each drag. The layout callback receives an
     * empty message once band geometry exists.
     */
    private Handler.Callback Gl_onColorChangeCallback = null, Gl_onColorPickerLayoutSetCallback = null;
    private int GL_sliderMarkerColor = Color.WHITE, GL_appThemeIdx = 0;
    /**
     * Stays false until the first initLayout after construction or after setCallback, which lets
     * initLayout send the layout message exactly once per callback registration.
     */
    private boolean Gl_initLayoutDone = false;

    /**
     * Starts with hue indices 60..120 as the sub-hue window (61 entries) and shades of sub-hue
     * entry 10 as the brightness strip.
     */
    public ColorPickersViewCL(Context context) {
        super(context);
        genBasicHueColorsArray();
        genSubHueColorsArray(1 * 60, 2 * 60);
        genBrightnessColorsArray(10);
        setOnTouchListener(this);

    }

    public ColorPickersViewCL(Context context, AttributeSet attrs) {
        super(context, attrs);
        genBasicHueColorsArray();
        genSubHueColorsArray(1 * 60, 2 * 60);
        genBrightnessColorsArray(10);
        setOnTouchListener(this);
    }

    /**
     * The "h", "s" and "b" values are packed colour ints taken from the three arrays at the
     * current indices, not separate hue, saturation or brightness components.
     */
    public ContentValues getCurrentSelection() {
        ContentValues cv = new ContentValues();
        cv.put("h", Gl_hueColors256[Gl_currHueColorArr_idx]);
        cv.put("s", Gl_subHueColors[Gl_currSubHueColorArr_idx]);
        cv.put("b", Gl_brightnessColors[Gl_currBrightColorArr_idx]);
        return cv;
    }

    public void setSelection(ContentValues targetColorCV){
        //***target HSB color values***
        int tHue, tSHue, tBri;
        // All three keys are required. getAsInteger returns null for a missing key, and unboxing
        // that null into an int throws.
        tHue = targetColorCV.getAsInteger("h");
        tSHue = targetColorCV.getAsInteger("s");
        tBri = targetColorCV.getAsInteger("b");

        //***hue color arr pos
        int pos = -1, h_markerLupLPos = -1, h_markerLupRPos = -1;
        Gl_currHueColorArr_idx = -1;
        // The search walks pixels of the hue band rather than array indices, so only indices that
        // some pixel maps to can match. When the band is narrower than 258 px, some entries are
        // never tested. Before the first layout hueBox_w is 0, the loop does not run, and the
        // default below is taken.
        for (int i = hueBox_x; i < hueBox_x + hueBox_w; ++i) {
            // Maps a pixel to an index. With hueBox_w = 600 and a pixel 300 px into the band, pos
            // = (int)(258 * 300 / 600) = 129.
            pos = (int) (Gl_hueColors256.length * ((double) (i - hueBox_x) / (double) hueBox_w));
            if (Gl_hueColors256[pos] == tHue) {
                Gl_currHueColorArr_idx = pos;
                h_markerLupLPos = i;
                h_markerLupRPos = i;
                break;
            }
        }
        // With no exact match, the marker goes to the band centre and the hue index to 258 / 2 =
        // 129.
        if (Gl_currHueColorArr_idx < 0 || Gl_currHueColorArr_idx > Gl_hueColors256.length) { //set default
            h_markerLupLPos = hueBox_x + hueBox_w / 2;
            h_markerLupRPos = h_markerLupLPos;
            Gl_currHueColorArr_idx = Gl_hueColors256.length / 2;
        }
        //@@@ start sub-hue, move marker
        h_markerLupLPos = h_markerLupLPos - hueBox_w / 6;
        h_markerLupRPos = h_markerLupRPos + hueBox_w / 6;
        // For a match within a sixth of either edge the window is cut at that edge.
        if (h_markerLupLPos < hueBox_x || h_markerLupRPos > hueBox_x + hueBox_w) {
            h_markerLupLPos = Math.max(h_markerLupLPos, hueBox_x);
            h_markerLupRPos = Math.min(h_markerLupRPos, hueBox_x + hueBox_w);
        }
        // Converts the window edges back to hue indices. For the 210..410 example: start =
        // (int)(258 * 200 / 600) = 86, end = (int)(258 * 400 / 600) = 172.
        Gl_hueLupStartColor_idx = (int) (Gl_hueColors256.length * ((double) (h_markerLupLPos - hueBox_x) / (double) hueBox_w));
        Gl_hueLupEndColor_idx = (int) (Gl_hueColors256.length * ((double) (h_markerLupRPos - hueBox_x) / (double) hueBox_w));
        if (Gl_hueLupStartColor_idx >= Gl_hueColors256.length) {
            Gl_hueLupStartColor_idx = Gl_hueColors256.length - 1;
        }
        if (Gl_hueLupStartColor_idx < 0) {
            Gl_hueLupStartColor_idx = 0;
        }
        if (Gl_hueLupEndColor_idx >= Gl_hueColors256.length) {
            Gl_hueLupEndColor_idx = Gl_hueColors256.length - 1;
        }
        if (Gl_hueLupEndColor_idx < 0) {
            Gl_hueLupEndColor_idx = 0;
        }

        // The sub-hue array must be rebuilt before searching it, because the target "s" colour is
        // looked for in the new window. If start does not exceed end, genSubHueColorsArray keeps
        // the previous array.
        genSubHueColorsArray(Gl_hueLupStartColor_idx, Gl_hueLupEndColor_idx);

        //***sub-hue color arr pos
        Gl_currSubHueColorArr_idx = -1;
        pos = -1;
        // The same pixel-walk search as the hue band, over the sub-hue band width.
        for(int i = subHueBox_x; i<subHueBox_x + subHueBox_w; ++i){
            pos = (int) (Gl_subHueColors.length * ((double) (i - subHueBox_x) / (double) subHueBox_w));
            if (Gl_subHueColors[pos] == tSHue) {
                Gl_currSubHueColorArr_idx = pos;
                break;
            }
        }
        // With no match, the sub-hue index falls back to the middle of the current sub-hue array.
        if (Gl_currSubHueColorArr_idx < 0 || Gl_currSubHueColorArr_idx > Gl_subHueColors.length) { //set default
            Gl_currSubHueColorArr_idx = Gl_subHueColors.length / 2;
        }

        // The brightness shades come from the chosen sub-hue entry, so "b" can only match if it is
        // one of the 192 shades of that entry.
        genBrightnessColorsArray(Gl_currSubHueColorArr_idx);
        //***brightness color arr pos
        Gl_currBrightColorArr_idx = -1;
        pos = -1;
        for(int i = brightnessBox_x; i<brightnessBox_x + brightnessBox_w; ++i){
            pos = (int)(Gl_brightnessColors.length * ((double)(i - brightnessBox_x) / (double)brightnessBox_w));
            if (Gl_brightnessColors[pos] == tBri){
                Gl_currBrightColorArr_idx = pos;
                break;
            }
        }
        // The default, 192 / 2 = 96, is the entry whose offset is 0, which is the sub-hue colour
        // itself.
        if( Gl_currBrightColorArr_idx < 0 || Gl_currBrightColorArr_idx >= Gl_brightnessColors.length) {
            Gl_currBrightColorArr_idx = Gl_brightnessColors.length / 2;
        }
        invalidate();
    }

    /**
     * Clearing the flag makes the next draw post the layout message to the newly supplied
     * callback.
     */
    public void setCallback(Handler.Callback onColorChangeCallback, Handler.Callback onColorPickerLayoutSetCallback) {
        Gl_onColorChangeCallback = onColorChangeCallback;
        Gl_onColorPickerLayoutSetCallback = onColorPickerLayoutSetCallback;
        Gl_initLayoutDone = false;
    }

    /**
     * Read in initLayout: an index of 4 or more switches the slider markers from white to black.
     */
    public void setAppThemeIdx(int appThemeIdx) {
        GL_appThemeIdx = appThemeIdx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout runs on every draw, so the box positions always match the current canvas size
        // before anything is painted.
        initLayout(canvas);
        if (Gl_hueColors256 == null) return;
        if (Gl_subHueColors == null) return;
        if (Gl_brightnessColors == null) return;
        // Horizontal width per array entry. For a 600 px hue band, 600 / 258 is about 2.33 px per
        // colour.
        float hue_cell_w = (float) hueBox_w / (float) Gl_hueColors256.length;
        float subHue_cell_w = (float) subHueBox_w / (float) Gl_subHueColors.length;
        float brightness_cell_w = (float) brightnessBox_w / (float) Gl_brightnessColors.length;
        Paint paint, paint1, paint2;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);

        int h_markerLupLPos = -1, h_markerLupRPos = -1;
        int colorX;
        // Each line is drawn wider than its cell, so neighbouring lines overlap and the band shows
        // no gaps.
        paint.setStrokeWidth(2 + hue_cell_w);
        for (int i = 0; i < Gl_hueColors256.length; ++i) {
            // colorX is the centre of a line: half the stroke width in from the cell's left edge.
            colorX = (int) (paint.getStrokeWidth() / 2 + hueBox_x + i * hue_cell_w);
            //set hue-color lup fixed two end positions
            paint.setColor(Gl_hueColors256[i]);
            // Records the x positions of the window's start and end entries so the marker
            // rectangle can be drawn around them after the loop.
            h_markerLupLPos = i == Gl_hueLupStartColor_idx ? colorX : h_markerLupLPos;
            h_markerLupRPos = i == Gl_hueLupEndColor_idx ? colorX : h_markerLupRPos;
            // Entries strictly inside the lookup window are drawn taller (from a fifth to four
            // fifths of the band height) than the rest (from a third to two thirds), which
            // highlights the window.
            if (i > Gl_hueLupStartColor_idx && i < Gl_hueLupEndColor_idx) {
                canvas.drawLine(colorX,
                        hueBox_y + hueBox_h / 5,
                        colorX,
                        hueBox_y + hueBox_h - hueBox_h / 5,
                        paint);
            } else {
                canvas.drawLine(colorX,
                        hueBox_y + hueBox_h / 3,
                        colorX,
                        hueBox_y + hueBox_h - hueBox_h / 3,
                        paint);
            }
        }
        //draw Hue color lup box marker
        int cornerRadius = this.getResources().getDimensionPixelSize(R.dimen.date_btn_td_border_radius);
        // Rounds the corners of the outline rectangle drawn around the hue window.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(cornerRadius);
        paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setColor(GL_sliderMarkerColor);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeCap(Paint.Cap.ROUND);
        paint1.setStrokeWidth(this.getResources().getDimensionPixelSize(R.dimen.edit_text_border));
        paint1.setStrokeJoin(Paint.Join.ROUND);
        paint1.setStrokeCap(Paint.Cap.ROUND);
        paint1.setPathEffect(cornerPathEffect);
        paint1.setAntiAlias(true);
        // Outlines the hue window from the start entry's x to the end entry's x. If either index
        // was never reached in the loop, its edge stays at -1.
        canvas.drawRect(h_markerLupLPos,
                hueBox_y + v_margin,
                h_markerLupRPos,
                hueBox_y + hueBox_h - v_margin,
                paint1);

        //sub-hue slider
        paint.setStrokeWidth(1 + subHue_cell_w);
        // Draws each sub-hue entry as a vertical line, filling the sub-hue band from left to
        // right.
        for(int i = 0; i < Gl_subHueColors.length; ++i ){
            paint.setColor(Gl_subHueColors[i]);
            canvas.drawLine(
                    paint.getStrokeWidth()/2 + subHueBox_x + i * subHue_cell_w,
                    subHueBox_y + subHueBox_h/3,
                    paint.getStrokeWidth()/2 + subHueBox_x + i * subHue_cell_w,
                    subHueBox_y + subHueBox_h - subHueBox_h/3,
                    paint);
        }

        //sub-hue slider marker
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(GL_sliderMarkerColor);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setStrokeWidth(this.getResources().getDimensionPixelSize(R.dimen.edit_text_border) * 2);
        // Finds the first pixel of the sub-hue band that maps to the current sub-hue index, using
        // the same mapping as touch handling.
        int h_markerLupPos = -1;
        for(int i = subHueBox_x; i < subHueBox_x + subHueBox_w; ++i ){
            if((int) (Gl_subHueColors.length * ((double) (i - subHueBox_x) / (double) subHueBox_w)) == Gl_currSubHueColorArr_idx){
                h_markerLupPos = i;
                break;
            }
        }
        // If no pixel maps to the index, or the marker would sit within two stroke widths of the
        // right edge, it is pinned at that distance from the edge so the circle stays inside the
        // band.
        if(h_markerLupPos == -1 || h_markerLupPos > subHueBox_x + subHueBox_w - paint2.getStrokeWidth()*2 ){
            h_markerLupPos = (int) (subHueBox_x + subHueBox_w - paint2.getStrokeWidth()*2 );
        }
        //marker-------
        canvas.drawLine(
                h_markerLupPos - paint2.getStrokeWidth()/2,
                subHueBox_y + subHueBox_h/5,
                h_markerLupPos - paint2.getStrokeWidth()/2,
                subHueBox_y + subHueBox_h - subHueBox_h/5,
                paint2);
        // The circle sits at the lower end of the marker line, with a radius of twice the stroke
        // width.
        canvas.drawCircle(h_markerLupPos - paint2.getStrokeWidth()/2,
                subHueBox_y + subHueBox_h - subHueBox_h/5,
                paint2.getStrokeWidth()*2,
                paint2);


        //brightness
        paint.setStrokeWidth(1 + brightness_cell_w);
        // Draws the 192 shades from darkest on the left to lightest on the right.
        for(int i = 0; i < Gl_brightnessColors.length; ++i){
            paint.setColor(Gl_brightnessColors[i]);
            canvas.drawLine(
                    paint.getStrokeWidth()/2 + brightnessBox_x + i * brightness_cell_w,
                    brightnessBox_y + brightnessBox_h/3,
                    paint.getStrokeWidth()/2 + brightnessBox_x + i * brightness_cell_w,
                    brightnessBox_y + brightnessBox_h - brightnessBox_h/3,
                    paint);
        }

        // brightness slider marker
        Paint paint3;
        paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setColor(GL_sliderMarkerColor);
        paint3.setStrokeCap(Paint.Cap.ROUND);
        paint3.setStrokeWidth(this.getResources().getDimensionPixelSize(R.dimen.edit_text_border) * 2);
        h_markerLupPos = -1;
        // Unlike the sub-hue marker, the brightness marker is drawn only when some pixel maps to
        // the current index; otherwise no marker is drawn.
        for(int i = brightnessBox_x; i < brightnessBox_x + brightnessBox_w; ++i ){
            if((int) (Gl_brightnessColors.length * ((double) (i - brightnessBox_x) / (double) brightnessBox_w)) == Gl_currBrightColorArr_idx){
                h_markerLupPos = i;
                //marker-------
                canvas.drawLine(
                        h_markerLupPos - paint3.getStrokeWidth()/2,
                        brightnessBox_y + brightnessBox_h/5,
                        h_markerLupPos - paint3.getStrokeWidth()/2,
                        brightnessBox_y + brightnessBox_h - brightnessBox_h/5,
                        paint3);
                canvas.drawCircle(h_markerLupPos - paint3.getStrokeWidth()/2,
                        brightnessBox_y + brightnessBox_h - brightnessBox_h/5,
                        paint3.getStrokeWidth()*2,
                        paint3);
                break;
            }
        }
        //Main color box
        paint.setColor(Gl_brightnessColors[Gl_currBrightColorArr_idx]);
        // In landscape the preview box is trimmed on the right by a third of the brightness band
        // height. In portrait it is trimmed at the bottom by half of it, leaving space before the
        // bands.
        if(canvas.getWidth() > canvas.getHeight()) {
            canvas.drawRect(mainColorBox_x,
                    mainColorBox_y,
                    mainColorBox_x + mainColorBox_w - brightnessBox_h/3,
                    mainColorBox_y + mainColorBox_h,
                    paint);
        }else{
            canvas.drawRect(mainColorBox_x,
                    mainColorBox_y,
                    mainColorBox_x + mainColorBox_w,
                    mainColorBox_y + mainColorBox_h - brightnessBox_h/2,
                    paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View view, MotionEvent movEvent) {
        // Only drag moves are handled, so a tap without movement changes nothing.
        if(movEvent.getAction() != MotionEvent.ACTION_MOVE) return  false;
        int h_markerLupLPos,h_markerLupRPos;

        // The touch's coordinates within this view are tested against the boxes computed in
        // initLayout, wherever the view sits on the screen. Each band is
        // accepted when Y lies strictly inside the box shifted down by 3 * v_margin (30 px). Bands
        // are tried in the order hue, sub-hue, brightness.
        if( (int)movEvent.getY() > hueBox_y + v_margin * 3
                && (int)movEvent.getY() < hueBox_y + v_margin * 3 + hueBox_h    ){
            //change hue-lup's start & end color and color cursor position
            h_markerLupLPos = (int) (movEvent.getX() - hueBox_w / 6);
            h_markerLupRPos = (int) (movEvent.getX() + hueBox_w / 6);
            // Unlike setSelection, a window that reaches either band edge is rejected rather than
            // clipped. With hueBox_x = 10 and hueBox_w = 600, a touch at X = 100 gives a left edge
            // of 0 and is ignored, leaving the selection unchanged.
            if (h_markerLupLPos <= hueBox_x) {
                return false;
            }
            if (h_markerLupRPos >= hueBox_x + hueBox_w) {
                return false;
            }
            // The hue index comes directly from the touch X. For X = 310 in a 600 px band starting
            // at 10, the index is (int)(258 * 300 / 600) = 129.
            Gl_currHueColorArr_idx = (int) (Gl_hueColors256.length * ((double) (movEvent.getX() - hueBox_x) / (double) hueBox_w));
            Gl_hueLupStartColor_idx = (int) (Gl_hueColors256.length * ((double) (h_markerLupLPos - hueBox_x) / (double) hueBox_w));
            Gl_hueLupEndColor_idx = (int) (Gl_hueColors256.length * ((double) (h_markerLupRPos - hueBox_x) / (double) hueBox_w));
            if (Gl_hueLupStartColor_idx >= Gl_hueColors256.length) {
                Gl_hueLupStartColor_idx = Gl_hueColors256.length - 1;
            }
            if (Gl_hueLupStartColor_idx < 0 ) {
                Gl_hueLupStartColor_idx = 0;
            }
            if (Gl_hueLupEndColor_idx >= Gl_hueColors256.length) {
                Gl_hueLupEndColor_idx = Gl_hueColors256.length - 1;
            }
            if (Gl_hueLupEndColor_idx < 0) {
                Gl_hueLupEndColor_idx = 0;
            }

            // Rebuilds the sub-hue strip for the new window, then the brightness strip, keeping
            // the hue, sub-hue, brightness chain consistent.
            genSubHueColorsArray(Gl_hueLupStartColor_idx, Gl_hueLupEndColor_idx);
            // The sub-hue index is kept across a hue drag, moved to the last entry if the new
            // sub-hue array is shorter, so the brightness shades come from whatever colour now
            // sits at that position in the new sub-hue array.
            if(Gl_currSubHueColorArr_idx >= Gl_subHueColors.length) Gl_currSubHueColorArr_idx = Gl_subHueColors.length - 1;
            genBrightnessColorsArray(Gl_currSubHueColorArr_idx);

        }else if((int)movEvent.getY() > subHueBox_y + v_margin * 3
                && (int)movEvent.getY() < subHueBox_y + v_margin * 3 + subHueBox_h    ) {
            // Maps touch X to a sub-hue index and clamps it, so drags past either end select the
            // first or last entry.
            Gl_currSubHueColorArr_idx = (int) (Gl_subHueColors.length * ((double) (movEvent.getX() - subHueBox_x) / (double) subHueBox_w));
            if(Gl_currSubHueColorArr_idx >= Gl_subHueColors.length) Gl_currSubHueColorArr_idx = Gl_subHueColors.length - 1;
            if(Gl_currSubHueColorArr_idx < 0) Gl_currSubHueColorArr_idx = 0;

            genBrightnessColorsArray(Gl_currSubHueColorArr_idx);

        }else if((int)movEvent.getY() > brightnessBox_y + v_margin * 3
                && (int)movEvent.getY() < brightnessBox_y + v_margin * 3 + brightnessBox_h    ){
            // Same mapping and clamping over the 192 brightness shades.
            Gl_currBrightColorArr_idx = (int) (Gl_brightnessColors.length * ((double) ((int)movEvent.getX() - brightnessBox_x) / (double) brightnessBox_w));
            if(Gl_currBrightColorArr_idx >= Gl_brightnessColors.length) Gl_currBrightColorArr_idx = Gl_brightnessColors.length - 1;
            if(Gl_currBrightColorArr_idx < 0) Gl_currBrightColorArr_idx = 0;
        }

        // Reached after any move, including one outside every band, so the current selection is
        // reported again even when nothing changed.
        ContentValues cv = new ContentValues();
        cv.put("h", Gl_hueColors256[Gl_currHueColorArr_idx]);
        cv.put("s", Gl_subHueColors[Gl_currSubHueColorArr_idx]);
        cv.put("b", Gl_brightnessColors[Gl_currBrightColorArr_idx]);


        // The Handler binds to the current thread's Looper, so the callback runs later from the
        // message queue, not inside this call.
        Handler h = new Handler(Gl_onColorChangeCallback);
        Message m = new Message();
        m.obj = cv;
        h.sendMessage(m);

        // Redraws so the markers and preview box show the new indices. Returning false leaves the
        // event unconsumed by this listener.
        view.invalidate();
        return false;
    }

    private void genBasicHueColorsArray() { // red > magenta > blue > cyan > green > yellow > red, 43 steps per segment
        // array_idx runs 0..257 across the six loops. Each loop holds one channel at 255, one at
        // 0, and moves the third by 6 per step.
        int colors_r = 255, colors_g = 0, colors_b = 0, array_idx=0;
        float offsetColor = 0;

        offsetColor = 0;
        // Offsets 0, 6, ..., 252 give 43 steps. The clamp is never reached because 252 is below
        // 255.
        while(offsetColor < 256f) {
            colors_r = 255;
            colors_g = 0;
            colors_b = (int) offsetColor;
            if(colors_b>=255) colors_b = 255;
            Gl_hueColors256[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
            ++array_idx;
            offsetColor += 6f;
        }

        offsetColor = 0;
        while(offsetColor < 256f) {
            // Red falls from 255 to 3, so this segment never reaches pure blue. The next segment
            // starts from blue with green 0.
            colors_r = 255 - (int) offsetColor;
            if(colors_r < 0) colors_r =0;
            colors_g = 0;
            colors_b = 255;
            if(colors_b>=255) colors_b = 255;
            Gl_hueColors256[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
            ++array_idx;
            offsetColor += 6f;
        }

        offsetColor = 0;
        while(offsetColor < 256f) {
            colors_r = 0;
            colors_g = (int) offsetColor;
            if(colors_g >= 255) colors_g = 255;
            colors_b = 255;
            Gl_hueColors256[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
            ++array_idx;
            offsetColor += 6f;
        }

        offsetColor = 0;
        while(offsetColor < 256f) {
            colors_r = 0;
            colors_g = 255;
            colors_b = 255 - (int) offsetColor;
            if(colors_b <= 0) colors_b = 0;
            Gl_hueColors256[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
            ++array_idx;
            offsetColor += 6f;
        }

        offsetColor = 0;
        while(offsetColor < 256f) {
            colors_r = (int) offsetColor;
            if(colors_r >= 255) colors_r = 255;
            colors_g = 255;
            colors_b = 0;
            Gl_hueColors256[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
            ++array_idx;
            offsetColor += 6f;
        }

        offsetColor = 0;
        while(offsetColor < 256f) {
            colors_r = 255;
            colors_g = 255 - (int) offsetColor;
            if(colors_g <= 0) colors_g = 0;
            colors_b = 0;
            Gl_hueColors256[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
            ++array_idx;
            offsetColor += 6f;
        }

    }

    private void genSubHueColorsArray(int subStartIdx, int subEndIdx) { // same ramp as the basic hue array, only indices subStartIdx..subEndIdx are kept
        // An empty or reversed range returns without touching the array, so the previous sub-hue
        // colours remain in use.
        if(subEndIdx <= subStartIdx) return;
        // The range is inclusive. For start 86 and end 172 the array holds 87 entries.
        Gl_subHueColors = new int[subEndIdx - subStartIdx + 1];
        int colors_r = 255, colors_g = 0, colors_b = 0, array_idx=0;
        float offsetColor = 0;

        // i counts positions across all six segments, in step with array_idx in
        // genBasicHueColorsArray. Entry k of the new array therefore equals
        // Gl_hueColors256[subStartIdx + k].
        int i = 0;
        offsetColor = 0;
        while(offsetColor < 256f) {
            if( i >= subStartIdx && i <= subEndIdx ) {
                colors_r = 255;
                colors_g = 0;
                colors_b = (int) offsetColor;
                if(colors_b>=255) colors_b = 255;
                Gl_subHueColors[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
                ++array_idx;
            }
            offsetColor += 6f;
            ++i;
        }

        offsetColor = 0;
        while(offsetColor < 256f) {
            if( i >= subStartIdx && i <= subEndIdx ) {
                colors_r = 255 - (int) offsetColor;
                if (colors_r < 0) colors_r = 0;
                colors_g = 0;
                colors_b = 255;
                if (colors_b >= 255) colors_b = 255;
                Gl_subHueColors[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
                ++array_idx;
            }
            offsetColor += 6f;
            ++i;
        }

        offsetColor = 0;
        while(offsetColor < 256f) {
            if( i >= subStartIdx && i <= subEndIdx ) {
                colors_r = 0;
                colors_g = (int) offsetColor;
                if (colors_g >= 255) colors_g = 255;
                colors_b = 255;
                Gl_subHueColors[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
                ++array_idx;
            }
            offsetColor += 6f;
            ++i;
        }

        offsetColor = 0;
        while(offsetColor < 256f) {
            if( i >= subStartIdx && i <= subEndIdx ) {
                colors_r = 0;
                colors_g = 255;
                colors_b = 255 - (int) offsetColor;
                if (colors_b <= 0) colors_b = 0;
                Gl_subHueColors[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
                ++array_idx;
            }
            offsetColor += 6f;
            ++i;
        }

        offsetColor = 0;
        while(offsetColor < 256f) {
            if( i >= subStartIdx && i <= subEndIdx ) {
                colors_r = (int) offsetColor;
                if (colors_r >= 255) colors_r = 255;
                colors_g = 255;
                colors_b = 0;
                Gl_subHueColors[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
                ++array_idx;
            }
            offsetColor += 6f;
            ++i;
        }

        offsetColor = 0;
        while(offsetColor < 256f) {
            if( i >= subStartIdx && i <= subEndIdx ) {
                colors_r = 255;
                colors_g = 255 - (int) offsetColor;
                if (colors_g <= 0) colors_g = 0;
                colors_b = 0;
                Gl_subHueColors[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
                ++array_idx;
            }
            offsetColor += 6f;
            ++i;
        }

    }

    private void genBrightnessColorsArray(int targetColorIdx) { // darker shades of the target color first, then lighter ones, channels clamped to 0~255
        // Only the upper bound is checked. An index at or past the end leaves the previous
        // brightness array in place.
        if(targetColorIdx >= Gl_subHueColors.length) return;
        // 192 shades: 97 darker or equal from the first loop, then 95 equal or lighter from the
        // second.
        Gl_brightnessColors = new int[192];

        int offsetColor, tColor_r, tColor_g, tColor_b, colors_r, colors_g, colors_b, array_idx=0;
        tColor_r = Color.red(Gl_subHueColors[targetColorIdx]);
        tColor_g = Color.green(Gl_subHueColors[targetColorIdx]);
        tColor_b = Color.blue(Gl_subHueColors[targetColorIdx]);
        // Offsets run 192, 190, ..., 0 (97 values), subtracted from each channel with a floor of
        // 0. Index 0 is the darkest shade, and index 96 (offset 0) is the colour itself.
        for(offsetColor = Gl_brightnessColors.length; offsetColor >= 0; offsetColor -=2) {
            if(array_idx < Gl_brightnessColors.length) {
                tColor_r = Color.red(Gl_subHueColors[targetColorIdx]);
                tColor_g = Color.green(Gl_subHueColors[targetColorIdx]);
                tColor_b = Color.blue(Gl_subHueColors[targetColorIdx]);
                colors_r = tColor_r - offsetColor;
                if (colors_r < 0) colors_r = 0;
                colors_g = tColor_g - offsetColor;
                if (colors_g < 0) colors_g = 0;
                colors_b = tColor_b - offsetColor;
                if (colors_b < 0) colors_b = 0;
                Gl_brightnessColors[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
                ++array_idx;
            }
        }
        // Only 95 slots remain, so offsets 0..188 fill indices 97..191. The unshifted colour
        // therefore appears at both 96 and 97. Each channel is capped at 255, so bright colours
        // flatten to white toward the right.
        for(offsetColor = 0; offsetColor < Gl_brightnessColors.length; offsetColor +=2) {
            if(array_idx < Gl_brightnessColors.length) {
                tColor_r = Color.red(Gl_subHueColors[targetColorIdx]);
                tColor_g = Color.green(Gl_subHueColors[targetColorIdx]);
                tColor_b = Color.blue(Gl_subHueColors[targetColorIdx]);
                colors_r = tColor_r + offsetColor;
                if (colors_r >= 255) colors_r = 255;
                colors_g = tColor_g + offsetColor;
                if (colors_g >= 255) colors_g = 255;
                colors_b = tColor_b + offsetColor;
                if (colors_b >= 255) colors_b = 255;
                Gl_brightnessColors[array_idx] = Color.rgb(colors_r, colors_g, colors_b);
                ++array_idx;
            }
        }
    }

    /**
     * True once a draw has laid out the bands since the last setCallback. Only after that do
     * setSelection and touch mapping see real box sizes.
     */
    public boolean getInitLayoutStatus(){
        return Gl_initLayoutDone;
    }

    private void initLayout(Canvas canvas){
        // The marker colour is set here on every layout, so a theme index change takes effect at
        // the next draw.
        if(GL_appThemeIdx >= 4){
            GL_sliderMarkerColor = Color.BLACK;
        }else{
            GL_sliderMarkerColor = Color.WHITE;
        }
        // The usable height is the canvas height minus 60% of the dialog button minimum height.
        int tDlgMaxHeight = canvas.getHeight() - (int)(this.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_btn_minHeight)*0.6);
        // When width exceeds the usable height, the preview box takes the left 60% and the three
        // bands stack on the right: brightness at the top, then sub-hue, then hue, each a third of
        // the usable height.
        if(canvas.getWidth() > tDlgMaxHeight){
            int w = canvas.getWidth() - this.getContext().getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)*2;
            mainColorBox_x = h_margin; mainColorBox_y = v_margin;
            mainColorBox_w = (int)(w*0.6 - v_margin*2); mainColorBox_h = tDlgMaxHeight - h_margin*2;
            brightnessBox_x = h_margin + mainColorBox_w; brightnessBox_y = v_margin;
            brightnessBox_w = w - mainColorBox_w - h_margin; brightnessBox_h = tDlgMaxHeight/3;
            // The added and subtracted v_margin cancel, so the sub-hue band starts directly below
            // the brightness band.
            subHueBox_x = brightnessBox_x; subHueBox_y = v_margin + brightnessBox_y + brightnessBox_h - v_margin;
            subHueBox_w = brightnessBox_w; subHueBox_h = tDlgMaxHeight/3;
            hueBox_x = brightnessBox_x; hueBox_y = subHueBox_y + subHueBox_h;
            hueBox_w = brightnessBox_w; hueBox_h = tDlgMaxHeight/3;
        }else{
            // Portrait places the preview box on top and the bands below it. With a usable height
            // of 900: the preview height is 540 - 20 = 520, each band is (900 - 520) / 3 = 126
            // high, and the bands start at y = 530 (brightness), 656 (sub-hue) and 782 (hue).
            mainColorBox_x = h_margin; mainColorBox_y = v_margin;
            mainColorBox_w = canvas.getWidth() - v_margin*2; mainColorBox_h = (int)(tDlgMaxHeight*0.6 - h_margin*2);
            brightnessBox_x = h_margin; brightnessBox_y = v_margin + mainColorBox_h;
            brightnessBox_w = canvas.getWidth() - v_margin*2; brightnessBox_h = (tDlgMaxHeight - mainColorBox_h)/3;
            subHueBox_x = h_margin; subHueBox_y = brightnessBox_y + brightnessBox_h;
            subHueBox_w = canvas.getWidth() - v_margin*2; subHueBox_h = (tDlgMaxHeight - mainColorBox_h)/3;
            hueBox_x = h_margin; hueBox_y = subHueBox_y + subHueBox_h;
            hueBox_w = canvas.getWidth() - v_margin*2; hueBox_h = (tDlgMaxHeight - mainColorBox_h)/3;
        }

        // The layout message is posted once per callback registration, after the box sizes have
        // been computed. A caller can wait for it before calling setSelection.
        if(false == Gl_initLayoutDone){
            Handler h = new Handler(Gl_onColorPickerLayoutSetCallback);
            Message m = new Message();
            h.sendMessage(m);
        }
        Gl_initLayoutDone = true;
    }

}
