/*
 * Custom view that draws a track elevation profile scaled to distance. onMeasure sets the width
 * from the height and the total distance. onDraw computes pixels per meter, then draws the axis,
 * kilometre ticks, a height grid, station abbreviations, the gradient line and a vertical train
 * marker. The scroll helpers multiply by that scale, which is only set in onDraw, so before the
 * first draw they return 0. setData requests both a new layout and a redraw because the width
 * depends on the data.
 */
package se.evberen.app.infotracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import se.evberen.app.infotracker.data.Gradient;
import se.evberen.app.infotracker.data.Position;
import se.evberen.app.infotracker.data.Station;

public class GradientsView extends View {
    private ArrayList<Station>  mStations   = null;
    private ArrayList<Gradient> mGradients  = null;
    private ArrayList<Position> mPositions  = null;
    /**
     * Total length in meters, taken from the last station's distance.
     */
    private int mDistance = 0;
    /**
     * Pixels per meter; zero until the first onDraw.
     */
    private float mWScale = 0;
    private int mWidth = 0;
    private int mHeight  = 0;
    /**
     * Canvas width from the last draw; half of it is used to centre the scroll.
     */
    private int mCanvasWidth = 0;
    private Paint mP;
    private Path mPath;   
    /**
     * Marker x position in pixels; null or a value of 0 or less hides the marker.
     */
    private Integer trainPos=null;
    private boolean trainPosOutdated=true;
    
    // Constructor
    public GradientsView(Context context) {
        super(context);
        init();
    }

    public GradientsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GradientsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void setTrainPos(Integer pos) {
        trainPos=pos;        
    }

    public void setTrainPosOutdated(boolean outdated) {
        trainPosOutdated=outdated;
    }

    private void init() {
        mP = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath = new Path();
    }
    
    public void setData(ArrayList<Station>ns, ArrayList<Gradient>ng, ArrayList<Position>np) {
        mStations = ns;
        mGradients = ng;
        mPositions = np;
        // An empty station list gives distance 0 and so a measured width of 0.
        if (mStations.size()>0) {
            mDistance = mStations.get(mStations.size()-1).getDistance();
        } else
            mDistance = 0;
        requestLayout();                
        invalidate();
    }

    public int getHalfWidth() {
        return mCanvasWidth/2;
    }
    
    /**
     * Scans every point and keeps the smallest distance to pos. For an interior nearest point it
     * picks index i-1 if that neighbour lies closer to the point than i+1 does, otherwise i. End
     * points only update the distance, not the index.
     */
    public int getScrollPosForPos(Position pos) {
        double sd = Double.MAX_VALUE;
        double m_err = 0.01;
        int pi = 0;
        for (int i=0;i<mPositions.size();i++) {
            Position p = mPositions.get(i);
            if (p.distanceFrom(pos)<sd) {
                if (i>0 && i<mPositions.size()-1) {
                    // Get surrounding positions
                    Position pb = mPositions.get(i-1);
                    Position pa = mPositions.get(i+1);
                    // Get closes position of the two adjecent
                    if (p.distanceFrom(pb)<p.distanceFrom(pa))
                        pi=i-1;
                    else
                        pi=i;
                }
                sd = p.distanceFrom(pos);
            }
        }
        // Returns the chosen point's position times the scale when the best distance is below
        // 0.01, else 0. A 0 result hides the marker, since onDraw needs trainPos above 0.
        return (sd<m_err)?(int)(mPositions.get(pi).getPosition()*mWScale):0;
    }
    
    /**
     * First station whose abbreviation matches gives its distance in pixels; no match gives 0.
     */
    public int getScrollPosForStation(String abbr) {
        int s = 0;
        for (Station sta : mStations) {
            if (sta.getAbbr().equals(abbr)) {
                s = (int)(sta.getDistance()*mWScale);
                break;
            }
        }
        return s;
    }
    
    public void clear() {
        // Replaces the path with an empty one, dropping the gradient line built so far.
        mPath = new Path();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Calculate the overall content width to get a decent scale
        mWidth = (int)((mHeight*16/9)*(mDistance/20000f));
        
        setMeasuredDimension(mWidth, mHeight);
    }
    
    @Override 
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Scale for Y
        final int Y_SCALE = 100;

        mHeight = canvas.getHeight();
        mCanvasWidth = canvas.getWidth();

        // Graph height
        float graphHeight = (float)mHeight*0.9f;

        // Scale for width in meters        
        mWScale = (float)mWidth/(float)mDistance;
        
        // Scaling for heights is done by dividing by Y_SCALE.
        float hScale = ((float)mHeight*0.90f)/(float)Y_SCALE;
        
        canvas.drawColor(Color.WHITE);
        mP.setARGB(255, 0, 0, 0);
        mP.setStrokeWidth(1);
        mP.setTextSize(30);
        
        mP.setStyle(Paint.Style.FILL_AND_STROKE);
        // Draw x-axis
        canvas.drawLine(5, graphHeight, mWidth-5, graphHeight, mP);
        canvas.drawLine(5, graphHeight+1, mWidth-5, graphHeight+1, mP);

        // Draw kilometer hints
        for (float x=0;x<mWidth;x=x+(mWScale*1000)) {
            canvas.drawLine(x, graphHeight-5, x, graphHeight+5, mP);
        }
        
        mP.setARGB(255, 234, 234, 234);
        // Draw horizontal height hints
        for (float y=0;y<graphHeight;y+=10*hScale) {
            canvas.drawLine(5, y, mWidth-5, y, mP);
        }
        
        // The axis, ticks and grid are drawn even before any data is set.
        if (mStations==null || mGradients==null) return;
        
        mP.setARGB(255, 0, 0, 0);
        // Draw station names
        for (Station s : mStations) {
            canvas.drawText(s.getAbbr(), s.getDistance()*mWScale, mHeight*0.95f, mP);
        }
        
        mP.setStyle(Paint.Style.STROKE);
        mP.setARGB(255, 252, 101, 20);
        mP.setStrokeWidth(3);
        boolean firstpoint = true;
        for (Gradient g : mGradients) {
            if (firstpoint) {
                firstpoint=false;
                // Height 0 sits at 45% of the view height and positive heights go up, e.g. height
                // 10 on a 900 px view gives 405 − 81 = 324.
                mPath.moveTo(g.getPosition()*mWScale, (float) (g.getHeight()*hScale*-1+mHeight*0.9/2));
            } else {
                mPath.lineTo(g.getPosition()*mWScale, (float) (g.getHeight()*hScale*-1+mHeight*0.9/2));
            }
        }
        canvas.drawPath(mPath, mP);

        // Draw train position based on GPS if there is any position
        if (trainPos!=null && trainPos>0) {
            mP.setStyle(Paint.Style.FILL_AND_STROKE);
            // Red when the GPS fix is outdated, green otherwise; the line runs from 1% to 90% of
            // the height.
            if (trainPosOutdated)
                mP.setARGB(255, 255, 0, 0);
            else
                mP.setARGB(255, 128, 255, 128);
            mP.setStrokeWidth(5);
            canvas.drawLine(trainPos, mHeight*0.01f, trainPos, mHeight*0.9f, mP);
        }
     }

}
