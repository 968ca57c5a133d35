/*
 * Draws a minesweeper board and turns touches into game actions. The board comes from
 * GameActivity's Board or, when initView was used, from an earlier front end's GameState and
 * GameBoard; the small accessor methods choose between them. The view measures itself at cell size
 * times zoom and scales its canvas by zoom. Scrolling moves the parent scrollLayout through
 * scrollTo, with scrollX and scrollY clamped by clampScroll. Zoom comes either from a pinch,
 * stored as mode -1, or from mode indices 0 to 2 set by setMode and nextMode. A tap reveals, flags
 * or chords; a press held for longPressDelay runs the other action through a Timer; a drag past 25
 * dp scrolls. init or initView must run before layout, since measuring and clamping use the board
 * and layouts it sets.
 */
package com.zenteren.states.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenteren.GameActivity;
import com.zenteren.MinesweeperSettings;
import com.zenteren.R;
import com.zenteren.states.highscores.pisteJaska.Model.Difficulty;

import java.util.Timer;
import java.util.TimerTask;

import app.core.MainActivity;

import app.game.Board;

public class MinesweeperView extends ImageView {

	/**
	 * Multiplies zoom by the gesture factor and clamps it between the whole-board fit factor and
	 * 3.0; for example, zoom 1.0, factor 1.2 and fit 0.6 give 1.2, while factor 0.5 gives 0.6.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			MainActivity.prefs.onZoomGesture();

			// A pinch must not end in a flag or reveal from a long press that started under the
			// first finger.
			if (longPressTimer != null) {
				longPressTimer.cancel();
			}
			float newZoom = zoom * detector.getScaleFactor();

			float zoomLimit = getMinZoomFactor();
			zoom = Math.max(zoomLimit, Math.min(3.0f, newZoom));

			// The order matters: re-measure for the new size, rebuild the arrows (their size
			// depends on zoom), then clamp the scroll to the new limits.
			requestLayout();
			buildArrowBitmaps();
			clampScroll();

			// Mode -1 marks a free zoom, so updateZoomAndLayout keeps this value instead of
			// replacing it with a preset.
			saveZoomMode(-1);
			MainActivity.prefs.setScaleFactor(zoom);
			modeIndex = -1;

			return true;
		}
	}

	/**
	 * These codes are compared with revealState() cells. Any value other than revealed, flagged,
	 * mine or question is drawn as covered. The mine and question codes are not final because
	 * initView replaces them with GameBoard's codes.
	 */
	private final int hiddenState = 1;
	private final int revealedState = 2;
	private final int flaggedState = 3;
	private int questionState = 4;
	private int mineState = 5;
	private final Paint textPaint; // Color of the numbers texts
	private final Paint gridPaint;
	private final ScaleGestureDetector scaleDetector;
	private final MainActivity activity;
	private final DisplayMetrics metrics;
	/**
	 * Pixel offsets passed to scrollLayout.scrollTo, bounded by clampScroll to ±maxScrollWidth and
	 * ±maxScrollHeight.
	 */
	public int scrollX; // Scroll
	public int scrollY; // Scroll
	public int cellHeight;
	public float zoom = 1.0f; // Default zoom level of 1.0
	/**
	 * 0 means zoom 1.0, 1 means 0.8, 2 fits the whole board and -1 is a free pinch zoom; nextMode
	 * wraps after modeCount.
	 */
	public int modeIndex = 0;
	public int modeCount = 0;
	public int cellWidth;
	private GameActivity gameActivity;
	private Board board;
	// The earlier front end's game, drawn and played instead of gameActivity's board when set
	private GameState gameState;
	private GameBoard gameBoard;
	// Kept in the earlier game's save file
	public boolean landscapeMode;
	public boolean zoomValid;
	public int maxScrollHeight;
	public int maxScrollWidth;
	private Bitmap coveredBitmap;
	private Bitmap flagBitmap;
	private Bitmap mineBitmap;
	private Bitmap explodedBitmap;
	private Bitmap questionBitmap;
	private Bitmap arrowRightBitmap;
	private Bitmap arrowLeftBitmap;
	private Bitmap arrowBottomBitmap;
	private Bitmap arrowTopBitmap;
	/**
	 * A new Timer is made for each press and cancelled on release, on a scroll past the threshold
	 * or on a pinch.
	 */
	private Timer longPressTimer;
	private int pressColumn;
	private int pressRow;
	/**
	 * Set by ACTION_CANCEL; blocks taps and long presses until the next ACTION_UP clears it.
	 */
	private boolean touchAborted = false;
	private int longPressDelay = 500;
	private int lastTouchX = 0;
	private int lastTouchY = 0;
	private boolean dragging = false; // Is scrolling enabled
	private boolean scrolling = false;
	/**
	 * Makes the ACTION_UP that ends a long press skip its tap action.
	 */
	private boolean longPressFired = false;
	/**
	 * In flag mode a long press reveals a hidden cell; otherwise it toggles a flag. The device
	 * vibrates only when the action took place.
	 */
	private Runnable longPressTask = new Runnable() {
		@Override
		public void run() {
			if (touchAborted) return;

			longPressFired = true;

			if (flagMode()) {
				if (revealState()[pressRow][pressColumn] == hiddenState) {
					reveal(pressRow, pressColumn, false);

					vibrate();
				}
			} else if (toggleFlag(pressRow, pressColumn)) {
				vibrate();
			}

			invalidate();
		}
	};
	private boolean layoutDone = false;
	private RelativeLayout scrollLayout;
	private ViewGroup container;
	/**
	 * Largest number of fingers seen in the current gesture, reset on ACTION_UP.
	 */
	private int maxPointerCount;

	// Constructor
	public MinesweeperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint();
		gridPaint = new Paint();

		// The context must be a MainActivity, or the cast throws.
		activity = (MainActivity) context;
		// Replaces the initial 500 ms with 200 ms for the fast setting, otherwise 400 ms.
		longPressDelay = MainActivity.prefs.isFastLongPressDelay() ? 200 : 400;

		metrics = activity.getResources().getDisplayMetrics();
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	/**
	 * Each limit is half the difference between the zoomed board and the container. Example: a
	 * board 2000 px wide in a 1000 px container gives 500, so 700 clamps to 500 and -800 to -500.
	 * When the board is smaller, the limit is negative and the fitting test below forces 0.
	 */
	private void clampScroll() {
		// Clamp to correct bounds
		int maxScrollV = (int) (getViewHeight() / 2.0f - getContainerHeight() / 2.0f);
		int maxScrollH = (int) (getViewWidth() / 2.0f - getContainerWidth() / 2.0f);
		maxScrollHeight = maxScrollV;
		maxScrollWidth = maxScrollH;

		if (scrollX < 0) {
			scrollX = Math.max(-maxScrollH, scrollX);
		}

		if (scrollX > 0) {
			scrollX = Math.min(maxScrollH, scrollX);
		}

		if (scrollY < 0) {
			scrollY = Math.max(-maxScrollV, scrollY);
		}

		if (scrollY > 0) {
			scrollY = Math.min(maxScrollV, scrollY);
		}

		// Center when fitting screen
		scrollX = isHorizontallyFitting() ? 0 : scrollX;
		scrollY = isVerticallyFitting() ? 0 : scrollY;
		scrollLayout.scrollTo(scrollX, scrollY);
	}

	private boolean isVerticallyFitting() {
		return getViewHeight() < getContainerHeight();
	}

	private boolean isHorizontallyFitting() {
		return getViewWidth() < getContainerWidth();
	}

	/**
	 * Needs cellWidth and cellHeight to be set already; loadBitmaps sets them first.
	 */
	private Bitmap loadScaledBitmap(int resource) {
		Bitmap decodedBitmap = BitmapFactory.decodeResource(getResources(), resource);
		return Bitmap.createScaledBitmap(decodedBitmap, cellWidth, cellHeight, true);
	}

	/**
	 * Arrows are 16 × 8 dp divided by zoom, because the canvas is scaled by zoom when drawing. For
	 * example, density 2 and zoom 0.5 give a 64 × 32 bitmap that shows as 32 × 16 px.
	 */
	private void buildArrowBitmaps() {
		Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.navigate_arrow);
		Matrix mat = new Matrix();

		float density = metrics.density;
		arrowBottomBitmap = Bitmap.createScaledBitmap(img, (int) (16.0f * density / zoom), (int) (8.0f * density / zoom), true);

		// The other three arrows are copies of the bottom bitmap turned by 180, 90 and 270
		// degrees.
		mat.setRotate(180.0f);
		arrowTopBitmap = Bitmap.createBitmap(arrowBottomBitmap, 0, 0, arrowBottomBitmap.getWidth(), arrowBottomBitmap.getHeight(), mat, true);

		mat.setRotate(90.0f);
		arrowRightBitmap = Bitmap.createBitmap(arrowBottomBitmap, 0, 0, arrowBottomBitmap.getWidth(), arrowBottomBitmap.getHeight(), mat, true);

		mat.setRotate(270.0f);
		arrowLeftBitmap = Bitmap.createBitmap(arrowBottomBitmap, 0, 0, arrowBottomBitmap.getWidth(), arrowBottomBitmap.getHeight(), mat, true);
	}

	// Runs the long press action on the UI thread
	private void runLongPress() {
		activity.runOnUiThread(longPressTask);
	}

	private void centerView() {
		int maxScrollV = (int) (getViewHeight() / 2.0f - getContainerHeight() / 2.0f);

		// Both offsets start at the negative limit; clampScroll then resets an axis to 0 if the
		// board is smaller than the container there.
		scrollX = -(int) (getViewWidth() / 2.0f - getContainerWidth() / 2.0f);
		scrollY = -maxScrollV;

		clampScroll();
	}

	private void resetZoom() {
		zoom = getMinZoomFactor();
	}

	/**
	 * Under 1000 cells, for example 30 × 30 = 900 but not 40 × 30 = 1200; only then are arrows
	 * drawn and unhandled touches redrawn.
	 */
	private boolean isSmallBoard() {
		return columns() * rows() < 1000;
	}

	/**
	 * x is the column and y the row, stored for the long-press task to use.
	 */
	private void startPress(int x, int y) {
		if (longPressTimer != null) longPressTimer.cancel();
		longPressTimer = new Timer();
		longPressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runLongPress();
			}
		}, longPressDelay);

		pressRow = y;
		pressColumn = x;
	}

	private float getContainerHeight() {
		return container.getHeight();
	}

	private float getContainerWidth() {
		return scrollLayout.getWidth();
	}

	// Minimum zoom at which the board height fits the container
	private float getMinHeightZoomFactor() {
		// Falls back to the screen size before layout gives the container a size. Example: 1000
		// px, cellHeight 100 and 16 rows give 0.625.
		float containerHeight = getContainerHeight();
		return (containerHeight > 0 ? containerHeight : metrics.heightPixels) / cellHeight / rows();
	}

	// Minimum zoom at which the board width fits the container
	private float getMinWidthZoomFactor() {
		float containerWidth = scrollLayout.getWidth();
		return (containerWidth > 0 ? containerWidth : metrics.widthPixels) / cellWidth / columns();
	}

	// Minimum zoom at which the whole board fits the container
	private float getMinZoomFactor() {
		// The smaller factor makes both dimensions fit.
		float minHeight = getMinHeightZoomFactor();
		float minWidth = getMinWidthZoomFactor();

		return Math.min(minHeight, minWidth);
	}
	/**
	 * Returns logical view height
	 *
	 * @return float
	 */
	private float getViewHeight() {
		return cellHeight * rows() * zoom;
	}

	/**
	 * Returns logical view width
	 *
	 * @return float
	 */
	private float getViewWidth() {
		return cellWidth * columns() * zoom;
	}

	// Check if the board extends beyond the visible area in this direction
	private boolean canScrollDown() {
		// Half the board, minus half the visible height and the scroll offset (both turned back
		// into unscaled units), must leave more than 4 units hidden for an arrow to be shown.
		float boardHeight = cellHeight * rows() / 2;
		float screenHeight = scrollLayout.getHeight() / 2;
		return boardHeight - (screenHeight / zoom) - (scrollY / zoom) > 4;
	}

	private boolean canScrollLeft() {
		float boardWidth = cellWidth * columns() / 2;
		float screenWidth = scrollLayout.getWidth() / 2;
		return boardWidth - (screenWidth / zoom) + (scrollX / zoom) > 4;
	}

	private boolean canScrollRight() {
		float boardWidth = cellWidth * columns() / 2;
		float screenWidth = scrollLayout.getWidth() / 2;
		return boardWidth - (screenWidth / zoom) - (scrollX / zoom) > 4;
	}

	private boolean canScrollUp() {
		float boardHeight = cellHeight * rows() / 2;
		float screenHeight = scrollLayout.getHeight() / 2;
		return boardHeight - (screenHeight / zoom) + (scrollY / zoom) > 4;
	}

	private void drawCovered(Canvas canvas, int row, int column) {
		canvas.drawBitmap(coveredBitmap, column * cellWidth, row * cellHeight, gridPaint);
	}

	private void drawQuestion(Canvas canvas, int row, int column) {
		canvas.drawBitmap(questionBitmap, column * cellWidth, row * cellHeight, gridPaint);
	}

	private void drawExploded(Canvas canvas, int row, int column) {
		canvas.drawBitmap(explodedBitmap, column * cellWidth, row * cellHeight, gridPaint);
	}
	private void drawFlag(Canvas canvas, int row, int col) {
		canvas.drawBitmap(flagBitmap, col * cellWidth, row * cellHeight, gridPaint);
	}

	/**
	 * Positions are in unscaled canvas units: the board centre plus scroll / zoom is the visible
	 * centre, and half the visible size divided by zoom reaches an edge.
	 */
	private void drawArrows(Canvas canvas) {
		if (!isSmallBoard()) return;

		// Translucent arrows; drawBoard sets alpha back to 255 at the start of the next frame.
		gridPaint.setAlpha(120);

		if (canScrollLeft()) {
			canvas.drawBitmap(arrowLeftBitmap,
					cellWidth * columns() / 2 + scrollX / zoom - scrollLayout.getWidth() / 2 / zoom - 1,
					cellHeight * rows() / 2 - arrowLeftBitmap.getHeight() / 2 + scrollY / zoom,
					gridPaint);
		}

		if (canScrollRight()) {
			canvas.drawBitmap(arrowRightBitmap,
					cellWidth * columns() / 2 - arrowRightBitmap.getWidth() + scrollX / zoom + scrollLayout.getWidth() / 2 / zoom,
					cellHeight * rows() / 2 - arrowRightBitmap.getHeight() / 2 + scrollY / zoom,
					gridPaint);
		}

		if (canScrollUp()) {
			canvas.drawBitmap(arrowBottomBitmap,
					cellWidth * columns() / 2 - arrowBottomBitmap.getWidth() / 2 + scrollX / zoom,
					cellHeight * rows() / 2 + scrollY / zoom - scrollLayout.getHeight() / 2 / zoom,
					gridPaint);
		}

		if (canScrollDown()) {
			canvas.drawBitmap(arrowTopBitmap,
					cellWidth * columns() / 2 - arrowTopBitmap.getWidth() / 2 + scrollX / zoom,
					cellHeight * rows() / 2 - arrowTopBitmap.getHeight() + scrollY / zoom + scrollLayout.getHeight() / 2 / zoom,
					gridPaint);
		}
	}
	// Main drawing call from Minesweeperview
	private void drawBoard(Canvas canvas) {
		// Three passes: opened and marked cells, then grid lines, then covered bitmaps, so covered
		// tiles cover the grid lines.
		canvas.drawColor(Color.parseColor("#c0c0c0")); // Default background
		gridPaint.setAlpha(255);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)); // Default text style
		textPaint.setTextSize(cellHeight);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);

		// Loop over every cell in the board
		for (int row = 0; row < rows(); ++row) {
			for (int col = 0; col < columns(); ++col) {
				int revealState = revealState()[row][col];

				if (revealState == revealedState) { // Check what is withing every cell and call correct draw function
					drawCell(canvas, row, col);
				} else if (revealState == flaggedState) {
					drawFlag(canvas, row, col);
				} else if (revealState == mineState) {
					drawExploded(canvas, row, col);
				} else if (revealState == questionState) {
					drawQuestion(canvas, row, col);
				}
			}
		}

		// Draw the background grid
		gridPaint.setColor(Color.parseColor("#808080"));
		// cellHeight / 50 is integer division. With density 3 and cellHeight 150 this gives 3 × 3
		// × 0.7 = 6.3 px, and the width never falls below one dp.
		float strokeWidth = cellHeight / 50 * getResources().getDisplayMetrics().density * 0.7f;

		if  (strokeWidth < getResources().getDisplayMetrics().density) {
			strokeWidth = getResources().getDisplayMetrics().density;
		}

		gridPaint.setStrokeWidth(strokeWidth); // Play board line thickness

		// Vertical grid lines
		for (int col = 0; col <= columns(); ++col) {
			int value = cellHeight * col;
			// The last line moves in one pixel so it stays inside the measured width. Lines use
			// cellHeight and cellWidth interchangeably, which loadBitmaps makes equal.
			if (col == columns()) value--;

			canvas.drawLine(value, 0, value, cellWidth * rows(), gridPaint);
		}

		// Horizontal grid lines
		for (int row = 0; row <= rows(); ++row) {
			int value = cellWidth * row;
			if (row == rows()) value--;

			canvas.drawLine(0, value, cellHeight * columns(), value, gridPaint);
		}

		// Draw the covered cells
		for (int row = 0; row < rows(); ++row) {
			for (int col = 0; col < columns(); ++col) {
				int revealState = revealState()[row][col];
				if (revealState != revealedState && revealState != flaggedState && revealState != mineState && revealState != questionState) {
					drawCovered(canvas, row, col);
				}
			}
		}
	}

	/**
	 * 9 is a mine and is drawn as mineBitmap unless the cell is flagged. Counts 1–8 each pick a
	 * text color; 0 draws nothing over the background.
	 */
	private void drawCell(Canvas canvas, int row, int col) {

		// Set the color for the text based on the number of mines neighboring cells; 9 marks a mine
		if (mines()[row][col] == 9 && revealState()[row][col] != flaggedState) { // If mine, else go on and check the number -> color
			if (metrics.widthPixels < metrics.heightPixels) {
				canvas.drawBitmap(mineBitmap, col * cellWidth, row * cellHeight, gridPaint);
			} else {
				canvas.drawBitmap(mineBitmap, col * cellWidth, row * cellHeight, gridPaint);
			}
		} else if (mines()[row][col] == 1) {
			textPaint.setColor(Color.parseColor("#0000ff"));
		} else if (mines()[row][col] == 2) {
			textPaint.setColor(Color.parseColor("#008000"));
		} else if (mines()[row][col] == 3) {
			textPaint.setColor(Color.parseColor("#EA0A01"));
		} else if (mines()[row][col] == 4) {
			textPaint.setColor(Color.parseColor("#000080"));
		} else if (mines()[row][col] == 5) {
			textPaint.setColor(Color.parseColor("#800000"));
		} else if (mines()[row][col] == 6) {
			textPaint.setColor(Color.parseColor("#008080"));
		} else if (mines()[row][col] == 7) {
			textPaint.setColor(Color.BLACK);
		} else if (mines()[row][col] == 8) {
			textPaint.setColor(Color.parseColor("#808080"));
		}

		// Draw the number of neighbouring mines
		if (mines()[row][col] != 0 && mines()[row][col] != 9) {
			if (metrics.widthPixels < metrics.heightPixels) {
				// The text starts a quarter cell in and sits on a baseline 0.85 of a cell down;
				// with cell 100, row 2 and column 3 that is (325, 285).
				canvas.drawText("" + mines()[row][col], (int) ((col + 0.25) * cellWidth), (int) ((row + 1) * cellHeight - cellHeight * 0.15), textPaint);
			} else {
				canvas.drawText("" + mines()[row][col], (int) ((col + 0.25) * cellWidth), (int) ((row + 1) * cellHeight - cellHeight * 0.15), textPaint);
			}
		}
	}

	/**
	 * Cells are 50 dp square, for example 100 px at density 2. The bitmaps are scaled to this size
	 * once, and zoom is applied only through the canvas scale.
	 */
	public void loadBitmaps() {
		cellWidth = cellHeight = (int) (metrics.density * 50.0f);

		mineBitmap = loadScaledBitmap(R.drawable.flag_lost_mine);
		flagBitmap = loadScaledBitmap(R.drawable.flag_green);
		coveredBitmap = loadScaledBitmap(R.drawable.square_blank);
		explodedBitmap = loadScaledBitmap(R.drawable.flag_red_mine);
		questionBitmap = loadScaledBitmap(R.drawable.flag_question);
	}

	public void init(GameActivity activity, Board board, RelativeLayout scrollLayout, ViewGroup container) {
		this.gameActivity = activity;
		this.scrollLayout = scrollLayout;
		this.board = board;
		this.container = container;

		loadBitmaps();

		// Only the first global layout applies the zoom mode, since the container has real sizes
		// by then. zoomValid is set on every layout pass.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!layoutDone) {
					updateZoomAndLayout();
				}
				layoutDone = true;
				zoomValid = true;
			}
		});
	}

	/**
	 * Binds the earlier front end's game. Its board marks an exploded mine 4 and a false flag 5,
	 * which are drawn as this view's mine and question states.
	 */
	public void initView(GameState gameState, GameBoard gameBoard, RelativeLayout container) {
		this.gameState = gameState;
		this.gameBoard = gameBoard;
		// Both codes are read from gameBoard, so drawBoard draws its exploded and false-flag cells
		// with the mine and question branches.
		mineState = gameBoard.EXPLODED;
		questionState = gameBoard.FALSEFLAGGED;
		landscapeMode = metrics.widthPixels > metrics.heightPixels;
		// Here one container serves as both the scroll layout and the height container, and the
		// GameActivity and Board are null.
		init(null, null, container, container);
	}

	// The game played: the earlier front end's GameState with its GameBoard, else GameActivity's
	// Board. Both boards are indexed [row][column].
	private int rows() {
		return gameBoard != null ? gameBoard.height : board.rows;
	}

	private int columns() {
		return gameBoard != null ? gameBoard.width : board.columns;
	}

	private int[][] mines() {
		return gameBoard != null ? gameBoard.tiles : board.mines;
	}

	private int[][] revealState() {
		return gameBoard != null ? gameBoard.status : board.revealState;
	}

	private void reveal(int row, int column, boolean isChord) {
		if (gameBoard != null) {
			gameBoard.opentile(row, column, isChord);
		} else {
			board.reveal(row, column, isChord);
		}
	}

	/**
	 * The returned flag decides whether a long press vibrates.
	 */
	private boolean toggleFlag(int row, int column) {
		return gameState != null ? gameState.flag(row, column) : gameActivity.toggleFlag(row, column);
	}

	private boolean flagMode() {
		return gameState != null ? gameState.flagMode : gameActivity.flagMode;
	}

	private boolean finished() {
		return gameState != null ? gameState.finished : gameActivity.finished;
	}

	private Difficulty difficulty() {
		return gameState != null ? gameState.difficulty : gameActivity.difficulty;
	}

	/**
	 * A 40 ms pulse, only when the active game has haptics or vibration turned on.
	 */
	private void vibrate() {
		if (gameState != null ? gameState.enableHaptics : gameActivity.vibrateEnabled) {
			(gameState != null ? gameState.vibrator : gameActivity.vibrator).vibrate(40);
		}
	}

	/**
	 * Keeps the zoom mode that the next games start with.
	 */
	private void saveZoomMode(int mode) {
		// The earlier front end stores the mode in MinesweeperSettings and its own state;
		// otherwise it goes to prefs and gameActivity.savedZoom.
		if (gameState != null) {
			MinesweeperSettings.setZoomMode(getContext(), mode);
			gameState.zoomMode = mode;
		} else {
			MainActivity.prefs.setZoomMode(mode);
			// Notify game view
			gameActivity.savedZoom = mode;
		}
	}

	public void restoreScroll() {
		scrollLayout.scrollTo(scrollX, scrollY);
	}

	public void setMode(int index, int count) {
		modeCount = count;
		modeIndex = index;
		// The stored pinch zoom survives updateZoomAndLayout only when index is -1; even then the
		// whole-board fit can still override it.
		zoom = MainActivity.prefs.getScaleFactor();

		updateZoomAndLayout();
		centerView();
		invalidate();
	}

	/**
	 * Cycles 0 to modeCount, and skips 1 on beginner and easy. With modeCount 2 this gives
	 * 0→1→2→0, or 0→2→0 on those levels. With modeCount 0, 0 stays 0 and nothing is saved.
	 */
	public int nextMode() {
		int before = modeIndex;
		modeIndex++;

		if (modeIndex > modeCount) {
			modeIndex = 0;
		}

		if (modeIndex == 1 && (difficulty() == Difficulty.BEGINNER || difficulty() == Difficulty.EASY)) {
			modeIndex = 2;
		}

		if (modeIndex == before) return modeIndex;

		saveZoomMode(modeIndex);
		updateZoomAndLayout();

		return modeIndex;
	}

	public void updateZoomAndLayout() {
		// Requests a new measure first, so the next pass uses the zoom set below.
		requestLayout();

		if (modeIndex == 1) {
			this.zoom = 0.8f;
		}

		if (modeIndex == 0) {
			this.zoom = 1.0f;
		}

		if (modeIndex == 2) {
			resetZoom();
		}

		// Fit screen on beginner and easy difficulty
		if (modeIndex != -1 && (difficulty() == Difficulty.BEGINNER || difficulty() == Difficulty.EASY)) {
			// Beginner and easy always fit the whole board unless the zoom came from a pinch.
			resetZoom();
		}

		// When the board is smaller than the container on both axes, zoom rises to the fit factor
		// so the board fills the container.
		if (isHorizontallyFitting() && isVerticallyFitting()) {
			resetZoom();
		}

		clampScroll();
		buildArrowBitmaps();
	}
	// Called when the view is drawn
	@Override
	protected void onDraw(Canvas canvas) {
		// Scaling lets every draw call use unscaled cell coordinates.
		canvas.scale(zoom, zoom); // Scale the canvas by the zoom
		drawBoard(canvas);
		drawArrows(canvas);
	}

	// Measure to the zoomed board size
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's size specs are ignored; the view is always the size of the zoomed board.
		int logicalWidth = (int) getViewWidth();
		int logicalHeight = (int) getViewHeight();

		setMeasuredDimension(logicalWidth, logicalHeight);
	}

	// Touch-related event save last x and y
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only multi-finger events reach the pinch detector, so one finger never starts a pinch.
		if (event.getPointerCount() > 1) scaleDetector.onTouchEvent(event);

		// Actions are compared unmasked, so secondary-finger down and up events match no case.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Screen coordinates are used because scrolling the parent shifts this view's own
				// coordinates under the finger.
				lastTouchX = (int) event.getRawX();
				lastTouchY = (int) event.getRawY();
				// A long press of an earlier gesture that ended off the board or in a scroll
				longPressFired = false;

				break;

			case MotionEvent.ACTION_UP:
				maxPointerCount = 0;
				dragging = false;
				// Also when released off the board, where the tap branch below is not reached
				if (longPressTimer != null) longPressTimer.cancel();

				break;

			case MotionEvent.ACTION_MOVE:
				if (touchAborted) break;

				// Only scroll while the largest pointer count of this gesture is down
				if (event.getPointerCount() > maxPointerCount) maxPointerCount = event.getPointerCount();
				// After one finger of a pinch lifts, the remaining finger does not scroll until
				// the gesture ends.
				if (event.getPointerCount() < maxPointerCount) break;

				final int x = (int) event.getRawX();
				final int y = (int) event.getRawY();

				int deltaX = lastTouchX - x;
				int deltaY = lastTouchY - y;

				// Check that the threshold is reached for scrolling
				if (dragging || Math.abs(deltaX) > metrics.density * 25 || Math.abs(deltaY) > metrics.density * 25 || scaleDetector.isInProgress()) {
					// The threshold is 25 dp (50 px at density 2), and dragging stays on until
					// ACTION_UP. The last touch point is updated only after the threshold is
					// passed, so deltas before that are measured from the down point.
					dragging = true;
					scrolling = true;

					if (longPressTimer != null) longPressTimer.cancel();

					// The delta is previous minus current, so moving the finger left raises
					// scrollX.
					scrollX += deltaX;
					lastTouchX = x;
					scrollY += deltaY;
					lastTouchY = y;

					clampScroll();
					scrolling = true;
				}

				break;

			case MotionEvent.ACTION_CANCEL:
				touchAborted = true;

				break;
		}

		boolean handled = false;
		// Aborted or playing ended, pressing not allowed
		if (touchAborted || finished() || scrolling || scaleDetector.isInProgress()) {
			// The release that ends a scroll, pinch or cancelled gesture clears these flags, so
			// the next press is handled normally.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				scrolling = false;
				dragging = false;
				touchAborted = false;
			}
		} else if (isInBoard(touchedColumn(event), touchedRow(event))) { // Event x and y check if inside the board
			// touchedColumn and touchedRow divide by cell size and zoom. For example, x 450 with
			// cell 100 and zoom 1.5 gives column 3.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startPress(touchedColumn(event), touchedRow(event));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (longPressTimer != null) longPressTimer.cancel();

				int x = touchedColumn(event);
				int y = touchedRow(event);

				// In normal mode a tap reveals any cell that is not flagged. In flag mode a tap
				// chords an opened cell and otherwise toggles a flag.
				if (longPressFired) {
					longPressFired = false;
				} else if (!flagMode() && revealState()[y][x] != flaggedState) {
					reveal(y, x, false);
				} else if (flagMode()) {
					if (revealState()[y][x] == revealedState) {
						reveal(y, x, true);
					} else {
						toggleFlag(y, x);
					}
				}

				invalidate();
				handled = true;
			}
		}

		// On small boards every other event redraws, so the scroll arrows follow the scroll.
		if (isSmallBoard() && !handled) invalidate();

		// Every event is consumed, so the view keeps getting the rest of each gesture.
		return true;
	}

	private int touchedColumn(MotionEvent event) {
		return (int) (event.getX() / cellWidth / zoom);
	}

	private int touchedRow(MotionEvent event) {
		return (int) (event.getY() / cellHeight / zoom);
	}

	private boolean isInBoard(int x, int y) {
		return x < columns() &&
				y < rows() &&
				y >= 0 &&
				x >= 0;
	}
}
