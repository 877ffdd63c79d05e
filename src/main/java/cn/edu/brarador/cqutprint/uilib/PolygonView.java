/*
 * Draws the crop outline and its corner dots from the points map and lets one corner at a time be
 * dragged with a finger. A touch-down picks the nearest corner within touchRadius. Each move then
 * sets that corner's PointF in place, clamped to the bounding box of the edge points, and redraws.
 * getOrderedPoints turns four loose points into the 0..3 keys that setPoints expects, and
 * isValidShape checks a keyed map before it is used.
 */
package cn.edu.brarador.cqutprint.uilib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The crop frame of a scanned page: a four-cornered outline over the picture whose corners the
 * user drags. Corners are keyed 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, in view
 * pixels. A corner cannot leave the picture's bounds (the edge points). While a corner moves, the
 * move listener (the magnifier) is told where the finger is.
 */
public class PolygonView extends View {

    /**
     * Receives the dragged corner's clamped position on each move, and a call when the finger
     * lifts or the gesture is cancelled.
     */
    public interface OnThouchMove {
        void onMove(float x, float y);

        void onActionUp();
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both radii are in dp scaled to pixels: at density 2 the dot is 16 px and a touch counts
     * within 64 px of a corner.
     */
    private final float cornerRadius;
    private final float touchRadius;
    /**
     * The live corner map: drags change its PointF objects in place, and getPoints hands out this
     * same map, so callers see the positions as they stand.
     */
    private Map<Integer, PointF> points = new HashMap<>();
    private List<PointF> edgePoints;
    private OnThouchMove moveListener;
    /**
     * -1 means no corner is held; otherwise the key 0..3 of the corner under the finger.
     */
    private int dragging = -1;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cornerRadius = 8 * density;
        touchRadius = 32 * density;
        linePaint.setColor(Color.parseColor("#FB9251"));
        linePaint.setStrokeWidth(2 * density);
        cornerPaint.setColor(Color.parseColor("#FB9251"));
    }

    public void setMoveListener(OnThouchMove moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Sets the four corners; a map without all four keys draws nothing.
     */
    public void setPoints(Map<Integer, PointF> points) {
        // The HashMap copy is shallow: the caller's map can change without effect, but the PointF
        // objects are shared and move with the drags.
        this.points = points == null ? new HashMap<Integer, PointF>() : new HashMap<>(points);
        invalidate();
    }

    public Map<Integer, PointF> getPoints() {
        return points;
    }

    /**
     * The picture's corners in the order top-left, top-right, bottom-left, bottom-right.
     */
    public void setEdgePoint(List<PointF> edgePoints) {
        // Kept as given and read again on every clamp, so a later change to this list changes the
        // drag bounds.
        this.edgePoints = edgePoints;
    }

    /**
     * The picture's corners keyed like the crop corners; the whole view when none were set.
     */
    public Map<Integer, PointF> getEdgePoint() {
        Map<Integer, PointF> map = new HashMap<>();
        // A list of any other size counts as none.
        if (edgePoints != null && edgePoints.size() == 4) {
            for (int i = 0; i < 4; i++) {
                // New PointF objects, so editing the returned map leaves the stored list
                // unchanged.
                map.put(i, new PointF(edgePoints.get(i).x, edgePoints.get(i).y));
            }
        } else {
            map.put(0, new PointF(0, 0));
            // getWidth and getHeight are 0 before layout, so this fallback then pins every dragged
            // corner to the origin.
            map.put(1, new PointF(getWidth(), 0));
            map.put(2, new PointF(0, getHeight()));
            map.put(3, new PointF(getWidth(), getHeight()));
        }
        return map;
    }

    /**
     * Keys four points as corners: the two upper ones (smaller y) become top-left and top-right by
     * x, the two lower ones bottom-left and bottom-right.
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> pointFs) {
        // Sorts a copy, so the caller's list keeps its order.
        List<PointF> sorted = new ArrayList<>(pointFs);
        Collections.sort(sorted, new Comparator<PointF>() {
            @Override
            public int compare(PointF a, PointF b) {
                return Float.compare(a.y, b.y);
            }
        });
        Map<Integer, PointF> ordered = new HashMap<>();
        if (sorted.size() != 4) {
            return ordered;
        }
        PointF top1 = sorted.get(0);
        PointF top2 = sorted.get(1);
        PointF bottom1 = sorted.get(2);
        PointF bottom2 = sorted.get(3);
        // Example: (10,5), (90,8), (12,100), (88,95) sort by y to (10,5), (90,8), (88,95),
        // (12,100). The keys become 0=(10,5), 1=(90,8), 2=(12,100), 3=(88,95). On equal x the
        // earlier point is taken as the left one.
        ordered.put(0, top1.x <= top2.x ? top1 : top2);
        ordered.put(1, top1.x <= top2.x ? top2 : top1);
        ordered.put(2, bottom1.x <= bottom2.x ? bottom1 : bottom2);
        ordered.put(3, bottom1.x <= bottom2.x ? bottom2 : bottom1);
        return ordered;
    }

    /**
     * True when all four corners are there and, taken round top-left, top-right, bottom-right,
     * bottom-left, make a convex outline that does not cross itself.
     */
    public boolean isValidShape(Map<Integer, PointF> corners) {
        if (corners == null) {
            return false;
        }
        // Keys 0,1,3,2 walk round the outline; 0,1,2,3 would cross the diagonal.
        PointF[] ring = {corners.get(0), corners.get(1), corners.get(3), corners.get(2)};
        for (PointF p : ring) {
            if (p == null) {
                return false;
            }
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            PointF a = ring[i];
            PointF b = ring[(i + 1) % 4];
            PointF c = ring[(i + 2) % 4];
            // This is the z of the cross product of edges a→b and b→c, whose sign gives the turn
            // direction at b. For the square (0,0),(10,0),(10,10),(0,10) the first turn gives
            // 10*10-0*0=100, and all four are positive.
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            int s = cross > 0 ? 1 : (cross < 0 ? -1 : 0);
            // A zero (repeated or collinear points) fails at once. The first turn fixes the
            // direction, so clockwise and counter-clockwise outlines both pass.
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PointF tl = points.get(0);
        PointF tr = points.get(1);
        PointF bl = points.get(2);
        PointF br = points.get(3);
        if (tl == null || tr == null || bl == null || br == null) {
            return;
        }
        // Lines go tl→tr→br→bl→tl, round the edge and not across the diagonals.
        canvas.drawLine(tl.x, tl.y, tr.x, tr.y, linePaint);
        canvas.drawLine(tr.x, tr.y, br.x, br.y, linePaint);
        canvas.drawLine(br.x, br.y, bl.x, bl.y, linePaint);
        canvas.drawLine(bl.x, bl.y, tl.x, tl.y, linePaint);
        // The dots are drawn after the lines so they sit on top of them.
        for (PointF p : new PointF[]{tl, tr, bl, br}) {
            canvas.drawCircle(p.x, p.y, cornerRadius, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when no corner is near leaves the rest of this gesture to other
                // views, so moves arrive only after a corner was hit.
                dragging = nearestCorner(x, y);
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    PointF p = points.get(dragging);
                    // X and y are clamped separately, to the bounding box of the edge points and
                    // not to a tilted picture outline.
                    p.set(clampX(x), clampY(y));
                    if (moveListener != null) {
                        // The listener gets the clamped corner, which can differ from the raw
                        // finger position at the edges.
                        moveListener.onMove(p.x, p.y);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag so a later down must pick a corner again.
                dragging = -1;
                if (moveListener != null) {
                    moveListener.onActionUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int nearestCorner(float x, float y) {
        int nearest = -1;
        // The search starts with the squared touch radius and compares squared distances, avoiding
        // sqrt. At density 2 the limit is 4096: a finger 30 px right and 40 px below a corner
        // gives 900+1600=2500, so that corner is taken. On equal distance the later entry wins.
        float best = touchRadius * touchRadius;
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            float dx = entry.getValue().x - x;
            float dy = entry.getValue().y - y;
            float d = dx * dx + dy * dy;
            if (d <= best) {
                best = d;
                nearest = entry.getKey();
            }
        }
        return nearest;
    }

    private float clampX(float x) {
        Map<Integer, PointF> edge = getEdgePoint();
        // The smaller of the two left x values and the larger of the two right x values set the
        // range. With left edges at 0 and 5 and right edges at 300 and 310, x=-20 becomes 0 and
        // x=400 becomes 310.
        float min = Math.min(edge.get(0).x, edge.get(2).x);
        float max = Math.max(edge.get(1).x, edge.get(3).x);
        return Math.max(min, Math.min(max, x));
    }

    private float clampY(float y) {
        Map<Integer, PointF> edge = getEdgePoint();
        // Same rule for y: the higher of the top edges and the lower of the bottom edges.
        // getEdgePoint is rebuilt on each call, so a move builds it twice.
        float min = Math.min(edge.get(0).y, edge.get(1).y);
        float max = Math.max(edge.get(2).y, edge.get(3).y);
        return Math.max(min, Math.min(max, y));
    }
}
