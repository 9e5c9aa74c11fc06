/*
 * Renders a 6x6 sliding-car board whose border has an opening above the third column, keeps one
 * CarView per car in the parent RelativeLayout, and lets the user drag cars along their axis.
 * startGame fades the parent out, scheduledConfigure rebuilds the car views and fades back in, and
 * onAnimationEnd drives that chain through mPendingAnimations and each entry's AnimationType.
 * Touch input is ignored while mLevelIsOver is set, which covers transitions and the VIP car's
 * exit. Tile and border sizes come from onSizeChanged and are shared by drawing, hit-testing,
 * snapping and layout. Move counts and level completion go out through BoardViewDelegate.
 */
package br.com.cyvenor.valet2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class BoardView extends ImageView implements Animation.AnimationListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Zero until onSizeChanged has run; drawing and car placement skip work while it is zero, and
     * onSizeChanged positions any cars added before then.
     */
    private int mTileSize = 0;
    private int mBorderSize;
    private boolean mDrawGrid = true;

    /**
     * CarViews are children of the parent RelativeLayout, not of this view; the list follows
     * Level.getCars() order, so index 0 is the VIP car.
     */
    private ArrayList<CarView> mCarViews = new ArrayList<CarView>();
    /**
     * Set on ACTION_DOWN over a car and cleared on release or when the VIP exits; while set, a
     * second ACTION_DOWN is refused.
     */
    private boolean mHandlingTouch = false;
    private CarView mDraggedCarView;
    /**
     * Touch-down point; drag distance is measured from here and applied to the car's model rect,
     * which only changes on release.
     */
    private int mTouchOriginX;
    private int mTouchOriginY;
    private ImageView mGhostCar = null;

    private boolean mShowGhostCar = false;
    /**
     * The first startGame configures at once with no fade-out, since there is no previous board to
     * hide.
     */
    private boolean mFirstGame = true;
    /**
     * Level waiting to be built by scheduledConfigure once the fade-out ends.
     */
    private Level mScheduledConfigureLevel;
    /**
     * Blocks touch input while true: during the fade transition and after the VIP starts leaving.
     */
    private boolean mLevelIsOver = false;

    private boolean mSoundEnabled = true;
    private Context mContext;

    public enum AnimationType {
        FadingOut,
        FadingIn,
        GhostCar,
        VipLeaving
    }

    /**
     * Pairs a running Animation with its target and purpose so onAnimationEnd can tell which step
     * finished; canceled marks entries superseded by a new startGame so their end callback does
     * nothing.
     */
    private class AnimationState {
        public Animation animation;
        public View target;
        public AnimationType type;
        public boolean canceled;
    }

    private ArrayList<AnimationState> mPendingAnimations = new ArrayList<AnimationState>();

    private Paint mBorderPaint;
    private Paint[] mGridPaint;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        mBorderPaint = new Paint();
        mBorderPaint.setARGB(128, 128, 128, 153);

        mGridPaint = new Paint[2];
        mGridPaint[0] = new Paint();
        mGridPaint[0].setARGB(76, 76, 128, 178);

        mGridPaint[1] = new Paint();
        mGridPaint[1].setARGB(76, 178, 178, 76);

        // The pool allows two concurrent streams on the music stream; the click is loaded once
        // here and the pool is released in onDetachedFromWindow.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
        mClickSoundId = mSoundPool.load(context, R.raw.click, 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mSoundPool.release();
    }

    /**
     * gameDidStart fires after the fade-in, userDidMove with the tiles moved on each release, and
     * userDidBeatLevel once the VIP exit animation ends.
     */
    public interface BoardViewDelegate {
        void gameDidStart();
        void userDidBeatLevel();
        void userDidMove(int moves);
    }
    private BoardViewDelegate mDelegate = null;

    public void setDelegate(BoardViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * A null key reloads every setting, as loadConfig(prefs) does; otherwise only the named one.
     * Only the grid change needs a redraw, since the sound flag is read at play time.
     */
    public void loadConfig(SharedPreferences prefs, String key) {
        if ((key == null) || key.equals("drawGrid")) {
            mDrawGrid = prefs.getBoolean("drawGrid", true);
            invalidate();
        }

        if ((key == null) || key.equals("soundEnabled")) {
            mSoundEnabled = prefs.getBoolean("soundEnabled", true);
        }
    }

    public void loadConfig(SharedPreferences prefs) {
        loadConfig(prefs, null);
    }

    public void registerConfigListener(SharedPreferences prefs) {
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Filters to the two keys this view reads before reloading.
        if (key.equals("drawGrid") || key.equals("soundEnabled"))
            loadConfig(prefs, key);
    }

    public void startGame(Level level) {
        // Drops any ghost hint from the previous level so it does not linger over the new board.
        if (mGhostCar != null) {
            mGhostCar.clearAnimation();
            ((RelativeLayout) getParent()).removeView(mGhostCar);
            mGhostCar = null;
        }

        // Marks every running animation canceled before stopping it, so a late end callback cannot
        // configure or finish the old level.
        for (AnimationState state : mPendingAnimations) {
            state.canceled = true;
            state.target.clearAnimation();
        }

        // Touch stays blocked from here until the FadingIn animation ends.
        mScheduledConfigureLevel = level;
        mLevelIsOver = true;

        if (mFirstGame) {
            mFirstGame = false;
            scheduledConfigure();
        }
        else {
            // Fades the whole parent layout out over 200 ms; its end in onAnimationEnd calls
            // scheduledConfigure.
            AnimationState state = new AnimationState();
            state.animation = new AlphaAnimation(1.0f, 0.0f);
            state.animation.setFillAfter(true);
            state.animation.setDuration(200);
            state.animation.setInterpolator(new LinearInterpolator());
            state.animation.setAnimationListener(this);
            state.target = (View) getParent();
            state.type = AnimationType.FadingOut;
            state.canceled = false;
            mPendingAnimations.add(state);
            state.target.startAnimation(state.animation);
        }
    }

    private void scheduledConfigure() {
        RelativeLayout layout = (RelativeLayout) getParent();

        for (CarView cv : mCarViews)
            layout.removeView(cv);
        mCarViews.clear();

        CarView.CarType type;
        boolean first = true;
        // The first car of the level is always the VIP; any later car spanning three cells is a
        // truck.
        for (Car c : mScheduledConfigureLevel.getCars()) {
            if (first) {
                type = CarView.CarType.Vip;
                first = false;
            }
            else if (c.isTruck())
                type = CarView.CarType.Truck;
            else
                type = CarView.CarType.Normal;

            CarView cv = new CarView(getContext(), c, type, mScheduledConfigureLevel.getWorldNumber());
            mCarViews.add(cv);
            layout.addView(cv);

            // Without a tile size the view cannot be placed yet; onSizeChanged will position it.
            if (mTileSize != 0)
                adjustPosition(cv, layout);
        }

        // Fades the parent back in; the FadingIn end re-enables touch and notifies the delegate.
        AnimationState state = new AnimationState();
        state.animation = new AlphaAnimation(0.0f, 1.0f);
        state.animation.setFillAfter(true);
        state.animation.setDuration(200);
        state.animation.setInterpolator(new LinearInterpolator());
        state.animation.setAnimationListener(this);
        state.target = (View) getParent();
        state.type = AnimationType.FadingIn;
        state.canceled = false;
        mPendingAnimations.add(state);
        state.target.startAnimation(state.animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        AnimationState state = null;
        // Finds the entry for the finished animation; the loop breaks right after the removal, so
        // the iterator never advances over the changed list.
        for (AnimationState s : mPendingAnimations) {
            if (s.animation == animation) {
                state = s;
                mPendingAnimations.remove(s);
                break;
            }
        }

        assert state != null;
        // Canceled entries are removed but otherwise ignored.
        if (state.canceled)
            return;

        switch (state.type) {
            case FadingOut:
                scheduledConfigure();
                break;

            case FadingIn:
                // The ghost hint shows once per setShowGhostCarOnce call, because the flag is
                // cleared before the ghost is built.
                if (mShowGhostCar) {
                    mShowGhostCar = false;
                    for (CarView cv : mCarViews) {
                        if (cv.getType() != CarView.CarType.Vip)
                            continue;

                        RelativeLayout layout = (RelativeLayout) getParent();

                        if (mGhostCar != null) {
                            mGhostCar.clearAnimation();
                            layout.removeView(mGhostCar);
                        }
                        mGhostCar = new ImageView(cv.getContext());
                        // Copies the VIP bitmap into a mutable ARGB_8888 bitmap, shown at half
                        // alpha (128 of 255) in the VIP's place.
                        Bitmap b = ((BitmapDrawable) cv.getDrawable()).getBitmap();
                        b = b.copy(Bitmap.Config.ARGB_8888, true);
                        mGhostCar.setImageBitmap(b);
                        mGhostCar.setAlpha(128);
                        layout.addView(mGhostCar, cv.getLayoutParams());
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cv.getLayoutParams();
                        // Moves the ghost from its top margin to two tiles above the layout's top,
                        // out through the top opening, over 1.5 s. Example: tile 73 and top margin
                        // 167 give deltaY = -146 - 167 = -313.
                        int deltaY = -mTileSize * 2 - params.topMargin;

                        AnimationState newState = new AnimationState();
                        newState.animation = new TranslateAnimation(0, 0, 0, deltaY);
                        newState.animation.setDuration(1500);
                        newState.animation.setInterpolator(new LinearInterpolator());
                        newState.animation.setFillAfter(true);
                        newState.animation.setAnimationListener(this);
                        newState.target = mGhostCar;
                        newState.type = AnimationType.GhostCar;
                        newState.canceled = false;
                        mPendingAnimations.add(newState);
                        newState.target.startAnimation(newState.animation);

                        break;
                    }
                }

                // Reached after the optional ghost setup, so touch resumes while the ghost is
                // still moving.
                mLevelIsOver = false;

                if (mDelegate != null)
                    mDelegate.gameDidStart();
                break;

            case GhostCar:
                break;

            case VipLeaving:
                // Level completion is reported only after the VIP has finished driving off.
                mDelegate.userDidBeatLevel();
                break;
        }
    }

    /**
     * Keeps the board square: the smaller screen side, shrunk to any AT_MOST bound and made even
     * for onSizeChanged. An EXACTLY size is kept as given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height= MeasureSpec.getSize(heightMeasureSpec);

        DisplayMetrics metrics  = new DisplayMetrics();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        int suggested = Math.min(metrics.widthPixels, metrics.heightPixels);

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
            suggested = Math.min(suggested, width);

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
            suggested = Math.min(suggested, height);

        suggested -= suggested % 2;

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
            width = suggested;

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            height = suggested;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero width means no layout yet, and the sizes stay as they were.
        if (w != 0) {
            assert w > 100;
            assert (w & 1) == 0;

            // Grow the border until the inner board splits into 6 equal tiles
            mBorderSize = w / 25;
            // Example: w = 480 starts with border 19 (inner 442, remainder 4), then 20 (440,
            // remainder 2), then 21 (438), giving tile 73, and 73 × 6 + 21 × 2 = 480.
            do {
                int inner = w - mBorderSize * 2;
                if (inner % 6 == 0) {
                    mTileSize = inner / 6;
                    break;
                }

                mBorderSize++;
                assert mBorderSize < w - mBorderSize * 2;
            } while (true);

            assert mTileSize * 6 + mBorderSize * 2 == w;
            RelativeLayout layout = (RelativeLayout) getParent();

            // Re-places every car for the new tile geometry.
            for (CarView cv : mCarViews)
                adjustPosition(cv, layout);
        }
    }

    /**
     * Replaces the car's layout params with a fixed-size box at r's left and top margins, in
     * parent coordinates.
     */
    private void adjustPosition(CarView cv, RelativeLayout layout, Rect r) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(r.width(), r.height());
        params.leftMargin = r.left;
        params.topMargin = r.top;
        layout.updateViewLayout(cv, params);
    }

    private void adjustPosition(CarView cv, RelativeLayout layout) {
        // Places the car at the cell rect derived from its Car model.
        adjustPosition(cv, layout, cv.getRect(mBorderSize, mTileSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTileSize != 0) {
            // The top border is drawn in two parts, leaving a one-tile gap above the third column
            // (x from border + 2 tiles to border + 3 tiles), which the VIP leaves through; the
            // next three rects are the bottom, left and right edges.
            canvas.drawRect(0, 0, mBorderSize + mTileSize * 2, mBorderSize, mBorderPaint);
            canvas.drawRect(mBorderSize + mTileSize * 3, 0, mBorderSize * 2 + mTileSize * 6, mBorderSize, mBorderPaint);
            canvas.drawRect(0, mBorderSize + mTileSize * 6, mBorderSize * 2 + mTileSize * 6, mBorderSize * 2 + mTileSize * 6, mBorderPaint);
            canvas.drawRect(0, mBorderSize, mBorderSize, mBorderSize + mTileSize * 6, mBorderPaint);
            canvas.drawRect(mBorderSize + mTileSize * 6, mBorderSize, mBorderSize * 2 + mTileSize * 6, mBorderSize + mTileSize * 6, mBorderPaint);

            if (mDrawGrid) {
                for (int i = 0; i < 6; i++)
                    for (int j = 0; j < 6; j++) {
                        // XOR of the column and row parity gives a checkerboard: cells (0,0) and
                        // (1,1) use paint 0, cells (1,0) and (0,1) use paint 1.
                        int paintIndex = (i & 1) ^ (j & 1);
                        canvas.drawRect(mBorderSize + mTileSize * i, mBorderSize + mTileSize * j, mBorderSize + ((i + 1) * mTileSize), mBorderSize + ((j + 1) * mTileSize), mGridPaint[paintIndex]);
                    }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLevelIsOver)
            return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mHandlingTouch)
                return false;

            mTouchOriginX = (int) event.getX();
            mTouchOriginY = (int) event.getY();

            // Hit-tests each car's current on-screen bounds; returning true claims the gesture so
            // later move and up events arrive here.
            for (CarView cv : mCarViews) {
                Rect r = new Rect(cv.getLeft(), cv.getTop(), cv.getRight(), cv.getBottom());
                if (r.contains(mTouchOriginX, mTouchOriginY)) {
                    mHandlingTouch = true;
                    mDraggedCarView = cv;
                    return true;
                }
            }
        }
        else if (mHandlingTouch) {
            int diffX = 0, diffY = 0;
            // Only displacement along the car's axis is kept, so a horizontal car ignores vertical
            // finger motion and vice versa.
            if (mDraggedCarView.getCar().isHorizontal())
                diffX = (int) event.getX() - mTouchOriginX;
            else
                diffY = (int) event.getY() - mTouchOriginY;

            int sign;
            // Starts from the car's model position, not its on-screen spot, so the whole drag is
            // replayed from the origin on every event.
            Rect r = mDraggedCarView.getRect(mBorderSize, mTileSize);
            // Steps stay under one tile so the rect cannot skip past a one-tile car without
            // overlapping it; adjustDraggedCarRect checks each step and stops the walk at a wall
            // or a car. Example: tile 73 and diffX 200 give steps of 72, 72 and 56.
            int maxJump = mTileSize - 1;

            sign = 1;
            if (diffX < 0) {
                sign = -1;
                diffX = -diffX;
            }
            for (int i = 0; i < diffX; i += maxJump) {
                int delta = (i + maxJump > diffX) ? diffX - i : maxJump;
                r.offset(delta * sign, 0);
                if (!adjustDraggedCarRect(r))
                    break;
            }
            assert (r.left >= mBorderSize) && (r.right <= mBorderSize + mTileSize * 6);
            assert r.left < r.right;

            sign = 1;
            if (diffY < 0) {
                sign = -1;
                diffY = -diffY;
            }
            for (int i = 0; i < diffY; i += maxJump) {
                int delta = (i + maxJump > diffY) ? diffY - i : maxJump;
                r.offset(0, delta * sign);
                if (!adjustDraggedCarRect(r))
                    break;
            }
            assert (r.top >= mBorderSize) && (r.bottom <= mBorderSize + mTileSize * 6);
            assert r.top < r.bottom;

            if (mDraggedCarView.getType() == CarView.CarType.Vip) {
                // Rounds the rect's origin to the nearest cell by adding half a tile before
                // dividing. Example: border 21, tile 73 and left 130 give (130 - 21 + 36) / 73 =
                // 1.
                int newX = (r.left - mBorderSize + mTileSize / 2) / mTileSize;
                int newY = (r.top - mBorderSize + mTileSize / 2) / mTileSize;
                // Cell (2, 0) lies under the top-border gap; reaching it ends the level at once,
                // even before release.
                if ((newX == 2) && (newY == 0)) {
                    // Slides the VIP from its current top to two tiles above the layout's top, out
                    // through the gap, over one second.
                    int deltaY = -mTileSize * 2 - mDraggedCarView.getTop();

                    AnimationState state = new AnimationState();
                    state.animation = new TranslateAnimation(0, 0, 0, deltaY);
                    state.animation.setDuration(1000);
                    state.animation.setInterpolator(new LinearInterpolator());
                    state.animation.setFillAfter(true);
                    state.animation.setAnimationListener(this);
                    state.target = mDraggedCarView;
                    state.type = AnimationType.VipLeaving;
                    state.canceled = false;
                    mPendingAnimations.add(state);
                    state.target.startAnimation(state.animation);

                    mHandlingTouch = false;
                    mLevelIsOver = true;

                    if (mDelegate != null)
                        mDelegate.userDidMove(mDraggedCarView.getCar().moveTo(2, 0) + 1);
                    // Returning false drops the rest of the gesture; mHandlingTouch is already
                    // cleared.
                    return false;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                RelativeLayout layout = (RelativeLayout) getParent();
                // While moving, the car follows the clamped rect pixel by pixel; only release
                // snaps it.
                adjustPosition(mDraggedCarView, layout, r);
                return true;
            }
            else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                int newX = (r.left - mBorderSize + mTileSize / 2) / mTileSize;
                int newY = (r.top - mBorderSize + mTileSize / 2) / mTileSize;
                // Snaps to the nearest cell, updates the model and gets the tile distance, which
                // is 0 if the car came back to its start.
                int moves = mDraggedCarView.getCar().moveTo(newX, newY);

                RelativeLayout layout = (RelativeLayout) getParent();
                // Re-places the view from the model so it lands exactly on the snapped cell.
                adjustPosition(mDraggedCarView, layout);

                mHandlingTouch = false;

                if (mDelegate != null)
                    mDelegate.userDidMove(moves);

                playSound();
                return false;
            }
            // Other actions during a drag are consumed without change.
            return true;
        }
        return false;
    }

    /**
     * Clamps r to the board or, when it overlaps another car, backs it off; returns true only when
     * r was already legal, so the stepping loop may go on.
     */
    private boolean adjustDraggedCarRect(Rect r) {
        // Each wall check keeps r's size while pinning the offending edge to the board edge.
        if (r.left < mBorderSize) {
            r.right = mBorderSize + r.width();
            r.left = mBorderSize;
            return false;
        }
        else if (r.right > mBorderSize + mTileSize * 6) {
            r.left = mBorderSize + mTileSize * 6 - r.width();
            r.right = mBorderSize + mTileSize * 6;
            return false;
        }
        else if (r.top < mBorderSize) {
            r.bottom = mBorderSize + r.height();
            r.top = mBorderSize;
            return false;
        }
        else if (r.bottom > mBorderSize + mTileSize * 6) {
            r.top = mBorderSize + mTileSize * 6 - r.height();
            r.bottom = mBorderSize + mTileSize * 6;
            return false;
        }

        boolean draggedIsVertical = mDraggedCarView.getCar().isVertical();
        Rect from = mDraggedCarView.getRect(mBorderSize, mTileSize);

        for (CarView cv : mCarViews) {
            if (cv == mDraggedCarView)
                continue;

            Rect r2 = cv.getRect(mBorderSize, mTileSize);
            // Rect.intersect replaces r2 with the overlap area, so r2's width or height here is
            // the overlap depth, not the other car's size. Shifting r by that depth against the
            // direction of travel leaves it touching the blocker. Example: moving right with a
            // 10-pixel overlap moves r 10 pixels left.
            if (r2.intersect(r)) {
                if (draggedIsVertical) {
                    // Direction is judged against the model rect: r at or above it means the drag
                    // goes up, so r is pushed down.
                    int sign = (r.top <= from.top) ? 1 : -1;
                    r.top += r2.height() * sign;
                    r.bottom += r2.height() * sign;
                }
                else {
                    int sign = (r.left <= from.left) ? 1 : -1;
                    r.left += r2.width() * sign;
                    r.right += r2.width() * sign;
                }
                return false;
            }
        }

        return true;
    }

    private SoundPool mSoundPool;
    private int mClickSoundId;
    private AudioManager mAudioManager;

    private void playSound() {
        if (mSoundEnabled)
        {
            // Click volume follows the music stream setting as a 0..1 ratio; for example 7 of 15
            // gives about 0.47.
            float curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume    = curVolume / maxVolume;

            mSoundPool.play(mClickSoundId, volume, volume, 0, 0, 1);
        }
    }

    /**
     * Arms the ghost hint for the next FadingIn end only.
     */
    void setShowGhostCarOnce() {
        mShowGhostCar = true;
    }
}
