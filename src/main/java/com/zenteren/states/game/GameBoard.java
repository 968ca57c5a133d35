/*
 * Holds a Minesweeper grid as two parallel arrays: tiles has each cell's neighbouring-mine count
 * or MINE, and status has its display state. generateGameBoard places mines at random and fills in
 * the counts. opentile then handles a click as a plain open, a flood fill from a zero, or a chord
 * on a revealed number, and reports a win or loss to the owning GameState. The first-move rule
 * calls generateGameBoard again with the same width, height and mines.
 */
package com.zenteren.states.game;

import java.util.Random;
import java.util.Stack;

public class GameBoard {
	/**
	 * Indexed [row][column]: in every loop here, the first index runs up to height and the second
	 * up to width.
	 */
	public int tiles[][];
	public int status[][];
	public int width, height, mines, flagged;
	
	/**
	 * The status codes go in status, while MINE goes in tiles above the largest possible count of
	 * 8, so counts and mines share one array.
	 */
	public final int
		CLOSED = 1,
		VISIBLE = 2,
		FLAGGED = 3,
		EXPLODED = 4,
		FALSEFLAGGED = 5,
		MINE = 9
	;
	
	private GameState gameLogic;
	// Set while a chord opens a zero neighbour: the chord's own call, not that one, ends the game
	private boolean chording = false;
	
	public GameBoard(GameState gameLogic) {
		this.gameLogic = gameLogic;
	}
	
	public GameBoard(GameState gameLogic, int width, int height, int mines) {
		this.gameLogic = gameLogic;
		generateGameBoard(width,height,mines);
	}
	
	/**
	 * openedX is a row and openedY a column, and -1 keeps no cell free. Each mine retries random
	 * cells until it finds one that is neither a mine nor the kept cell, so numberofmines must
	 * stay below the number of free cells for placement to end.
	 */
	public void generateGameBoard(int width, int height, int numberofmines, int openedX, int openedY) {
		this.width = width;
		this.height = height;
		this.mines = numberofmines;
		tiles = new int[height][width];
		status = new int[height][width];
		boolean hasCleanTile=true;
		if(openedX==-1) hasCleanTile=false;
		java.util.Random random = new Random();
		for (int n = 0; n < numberofmines; n++) {
			int x, y;
			do {
				x = random.nextInt(height);
				y = random.nextInt(width);
			} while (tiles[x][y] == MINE || (hasCleanTile && x == openedX && y == openedY));
			tiles[x][y] = MINE;
		}
		// Counts are filled only after all mines are placed, since each count reads its
		// neighbours.
		for (int x = 0; x < height; x++)
			for (int y = 0; y < width; y++) {
				countneighbors(x, y);
				status[x][y] = CLOSED;
			}
	}
	
	public void generateGameBoard() {
		generateGameBoard(width,height,mines,-1,-1);
	}

	public void generateGameBoard(int width, int height, int numberofmines) {
		generateGameBoard(width,height,numberofmines,-1,-1);
	}
	
	/**
	 * Clamps the 3x3 window to the grid, so corner (0,0) checks only rows 0-1 and columns 0-1. The
	 * cell itself is not a mine at this point, so including it adds nothing.
	 */
	private void countneighbors(int x, int y) {
		if (tiles[x][y] == MINE)
			return;
		int lowX = x - 1, 
		lowY = y - 1, 
		highX = x + 1, 
		highY = y + 1;
		if (lowX < 0)
			lowX = 0;
		if (lowY < 0)
			lowY = 0;
		if (highX > height - 1)
			highX = height - 1;
		if (highY > width - 1)
			highY = width - 1;
		int neighbors = 0;
		for (int X = lowX; X <= highX; X++)
			for (int Y = lowY; Y <= highY; Y++)
				if (tiles[X][Y] == MINE)
					neighbors++;
		tiles[x][y] = neighbors;
	}

	/**
	 * With the flag true, only the chord branch can act. With it false, a zero floods, a mine
	 * explodes, and any other cell is just revealed. Returns whether a mine was hit.
	 */
	public boolean opentile(int x, int y, boolean onlyWhenNumberOfFlagsEqualsNumberOfMines) {
		boolean minefound = false;
		if (tiles[x][y] == 0 && !onlyWhenNumberOfFlagsEqualsNumberOfMines) {
			// Rows and columns go on two stacks that are pushed and popped together, keeping the
			// fill iterative.
			Stack<Integer> xs = new Stack<Integer>(), ys = new Stack<Integer>();
			xs.add(x);
			ys.add(y);
			while (xs.size() != 0) {
				int X = xs.pop();
				int Y = ys.pop();
				int lowX = X - 1, lowY = Y - 1, highX = X + 1, highY = Y + 1;
				status[X][Y] = VISIBLE;
				if (lowX < 0)
					lowX = 0;
				if (lowY < 0)
					lowY = 0;
				if (highX > height - 1)
					highX = height - 1;
				if (highY > width - 1)
					highY = width - 1;
				// Closed zero neighbours are queued and marked visible at once, so none is queued
				// twice. Every other neighbour, numbers included, is revealed, and revealing a
				// flag lowers flagged.
				for (int xx = lowX; xx <= highX; xx++)
					for (int yy = lowY; yy <= highY; yy++)
						if (tiles[xx][yy] == 0
								&& status[xx][yy] == CLOSED) {
							xs.add(xx);
							ys.add(yy);
							status[xx][yy] = VISIBLE;
						}else {
							if(status[xx][yy]==FLAGGED)flagged--;
							status[xx][yy] = VISIBLE;
						}
			}
		} else if (!onlyWhenNumberOfFlagsEqualsNumberOfMines && tiles[x][y] == MINE) {
			minefound = true;
			status[x][y] = EXPLODED;
		}else if(status[x][y]==VISIBLE && tiles[x][y]!=0 && tiles[x][y]!=MINE) {
			int lowX = x - 1, 
				lowY = y - 1, 
				highX = x + 1, 
				highY = y + 1,
				neighborflags=0;
			if (lowX < 0)
				lowX = 0;
			if (lowY < 0)
				lowY = 0;
			if (highX > height - 1)
				highX = height - 1;
			if (highY > width - 1)
				highY = width - 1;
			for(int xx=lowX; xx<=highX; xx++)
				for(int yy=lowY; yy<=highY; yy++)
					if(status[xx][yy]==FLAGGED) neighborflags++;
			if(neighborflags==tiles[x][y]) {
				for(int xx=lowX; xx<=highX; xx++)
					for(int yy=lowY; yy<=highY; yy++)
					if(status[xx][yy]!=FLAGGED)	{
						status[xx][yy]=VISIBLE;
						if (tiles[xx][yy] == MINE) {
							if(status[xx][yy]==FLAGGED)status[xx][yy] = FALSEFLAGGED;
							else status[xx][yy] = EXPLODED;
							minefound = true;
						}
						// A zero neighbour starts its own flood fill. chording makes that nested
						// call return early, so this outer call alone handles the timer, win and
						// loss.
						if(tiles[xx][yy]==0) { chording=true; opentile(xx, yy, false); chording=false; }
					}
			}
		} else if(!onlyWhenNumberOfFlagsEqualsNumberOfMines) {
			status[x][y] = VISIBLE;
		}
		if(chording)
			return minefound;
		
		// The first move never hits a mine: regenerate the board until it doesn't
		if(minefound && gameLogic.firstmove) {
			// The regenerated board keeps (x,y) free of mines, so the repeated open does not hit
			// one. That inner call also clears firstmove and starts the timer.
			do { generateGameBoard(width,height,mines,x,y); } while (opentile(x,y,false));
			minefound=false;
		}
		
		// Any first move that gets here starts the game timer once.
		if(gameLogic.firstmove) {
			gameLogic.firstmove=false;
			gameLogic.startTimer();
		}
		// A mine ends the game as a loss; otherwise, opening the last safe cell wins it.
		if(minefound) {
			gameLogic.finishgame(false);
		}
		else if(isFinished()) {
			gameLogic.finishgame(true);
		}
		return minefound;
	}

	/**
	 * Won when every non-mine cell is VISIBLE; flags on mines are not required.
	 */
	boolean isFinished() {
		for (int x = 0; x < height; x++)
			for (int y = 0; y < width; y++) {
				if ((tiles[x][y] != MINE)
						&& status[x][y] != VISIBLE) {
					return false;
				}
			}
		return true;
	}
	
	/**
	 * Within this class, flagged is lowered only when a flood fill reveals a flagged cell.
	 */
	public int minesNotFlagged() {
		return mines-flagged;
	}
	
}
