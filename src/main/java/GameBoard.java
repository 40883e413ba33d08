/**
 * grid is indexed [row][column] with row 0 at the top. Cell values used here: 0 empty, 1 and 2
 * pieces, 5 filler. columnHeights[c]-1 is the row where the next piece in column c lands, and 0
 * means the column is full.
 */
public final class GameBoard {
	public byte grid[][];
	/**
	 * Starts at width times height. It drops by one for each filler added by removeTopPieces and
	 * rises in shiftDown for each occupied cell pushed off the bottom row.
	 */
	public int emptyCells;
	public byte columnHeights[];
	/**
	 * Holds ten cells: the longest line of the 7x9 board, a column of nine, plus the starting
	 * cell, which is recorded twice.
	 */
	public byte winCells[][] = new byte[10][2];
	/**
	 * Number of valid entries in winCells after the last checkWin; after a win it covers the
	 * winning line, otherwise it ends at 0.
	 */
	public byte winCount = 0;
	public GameBoard(){
		
	}
		
    /**
     * Every column starts at gridHeight, so the first piece in any column lands on the bottom row,
     * gridHeight-1; a board 7 wide and 9 high starts with 63 empty cells.
     */
    public GameBoard(byte gridWidth, byte gridHeight) {
        this.grid = new byte[gridHeight][gridWidth];
        this.columnHeights = new byte[gridWidth];
        for(int row = 0; row < this.grid.length; row++)
            for(int column = 0; column < this.grid[0].length; column++)
                this.grid[row][column] = 0;

        this.emptyCells = gridHeight * gridWidth;
        for(int column = 0; column < gridWidth; column++)
        	columnHeights[column] = gridHeight;
    }
////////////////////////////////////////
    //设置某位置的数值,即哪种颜色
    public final void setCell(byte color, byte row, byte column) {
        this.grid[row][column] = color;
    }
////////////////////////////////////////
////////////////////////////////////////
    //判断某次落点是否赢得比赛
    public final boolean checkWin(byte row, byte column, byte type) {
    	// Both scans of a direction pair start at the placed cell, so that cell is counted and
    	// recorded twice and count-1 is the true run; 4 or more wins. Example: a piece at row 3
    	// with three matching pieces below counts 1 upward and 4 downward, count 5, run 4, so it
    	// wins.
    	this.winCount = 0 ;// 记录连成一线的棋子位置个数
		int count = 0;
		int count2 = 0;
		byte startRow = row;
		byte endRow = row;
		byte startColumn = column;
		byte endColumn = column;
		try {
			// 上
			while (startRow >= 0 && this.grid[startRow][column] == type) {
				this.winCells[winCount][0] = startRow;
				this.winCells[winCount][1] = column;
				++winCount;
				startRow--;
				count++;
			}
			
			// 下
			while (endRow < this.grid.length && this.grid[endRow][column] == type) {
				this.winCells[winCount][0] = endRow;
				this.winCells[winCount][1] = column;
				++winCount;
				endRow++;
				count++;
			}
			if(count-1 >= 4) {	
				return true;
			}
			// The vertical line did not win, so recording starts over for the horizontal line.
			winCount = 0;
			// 左
			while (startColumn >= 0 && this.grid[row][startColumn] == type) {
				this.winCells[winCount][0] = row;
				this.winCells[winCount][1] = startColumn;
				++winCount;
				startColumn--;
	
				count2++;
			}
			// 右
			while (endColumn < this.grid[0].length && this.grid[row][endColumn] == type) {
				this.winCells[winCount][0] = row;
				this.winCells[winCount][1] = endColumn;
				++winCount;
				endColumn++;
				count2++;
			}
			if(count2-1 >= 4) {	
				return true;
			}
			winCount = 0;
			count2 = 0;
			// left up
			int i, j;
			// Scans toward the upper left with row and column both falling, then toward the lower
			// right from the same cell.
			for (i = row, j = column; i >= 0 && j >= 0 && this.grid[i][j] == type; i--, j--) {
				this.winCells[winCount][0] = (byte)i;
				this.winCells[winCount][1] = (byte)j;
				winCount++;
				count2++;
			}
			// right down
			for (i = row, j = column; i < this.grid.length && j < this.grid[0].length && this.grid[i][j] == type; i++, j++) {
				this.winCells[winCount][0] = (byte)i;
				this.winCells[winCount][1] = (byte)j;
				winCount++;
				count2++;
			}
			if(count2-1 >= 4) {	
				return true;
			}
			winCount = 0;
			count2 = 0;
			// left down
			for (i = row, j = column; i < this.grid.length && j >= 0 && this.grid[i][j] == type; i++, j--) {
				this.winCells[winCount][0] = (byte)i;
				this.winCells[winCount][1] = (byte)j;
				winCount++;
				count2++;
			}
			// right up
			for (i = row, j = column; i >= 0 && j < this.grid[0].length && this.grid[i][j] == type; i--, j++) {
				this.winCells[winCount][0] = (byte)i;
				this.winCells[winCount][1] = (byte)j;
				winCount++;
				count2++;
			}
			if(count2-1 >= 4) {	
				return true;
			}
			winCount = 0;
			count2 = 0;
		} catch (Exception e) {
			System.out.println("Map IsWin()" + e.toString());
		}
		return false;
    }
////////////////////////////////////////
    // 判断棋盘是否还有空位     
    public final boolean isFull() {
        try {
        	// Reads only the emptyCells counter, so it is only as accurate as the updates made in
        	// removeTopPieces and shiftDown.
        	if (emptyCells == 0) {
        		return true;
        	}
        	
        } catch (Exception e) {
        	System.out.println("Map IsEqual()" + e.toString());
        }
        return false;
    }    
////////////////////////////////////////
    // 改变某列的高度    
    public final void decrementHeight(int column) {  
        try {
			if (columnHeights[column] <= 0) {
				return;
			}
			columnHeights[column]--;
	    } catch (Exception e) {
			System.out.println("Map AddPlace" + e.toString());
		}
    }     
////////////////////////////////////////
      
    // 获得某列的高度，即第一个空位的位置    
    public final byte getHeight(byte column) {   
        try {
            // An out-of-range column is caught and 0 is returned, which findAiMove treats the same
            // as a full column.
            return columnHeights[column] ;
        } catch (Exception e) {
            System.out.println(" Map Place()" + e.toString());
        }
        return 0;

    }  
////////////////////////////////////////
    
    // 计算某位置四个方向上连续同色棋子的最大个数
    private int countRuns(int row, int column, int type) {
        // Measures the same four lines as checkWin without recording cells; each pair counts the
        // start cell twice, hence the decrement after it. A lone piece gives 1+1-1 = 1 in every
        // direction, so the result is 1.
        try {
            int startRow = row;
            int endRow = row;
            int startColumn = column;
            int endColumn = column;
            int vertical = 0;
            while(startRow >= 0 && this.grid[startRow][column] == type) {
				startRow--;
				vertical++;
            }
            while(endRow < this.grid.length && this.grid[endRow][column] == type) {
				endRow++;
				vertical++;
	        }
	        vertical--;
	        int horizontal = 0;
	        while(startColumn >= 0 && this.grid[row][startColumn] == type) {
	            startColumn--;
	            horizontal++;
	        }
	
	        while(endColumn < this.grid[0].length && this.grid[row][endColumn] == type) {
	            endColumn++;
	            horizontal++;
	        }
	        horizontal--;
	        int diagonal = 0;
	        int i, j;
	        for(i = row, j = column; i >= 0 && j >= 0 && this.grid[i][j] == type; j--) {
	            i--;
	            diagonal++;
	        }
	
	        for(i = row, j = column; i < this.grid.length && j < this.grid[0].length && this.grid[i][j] == type; j++) {
	            i++;
	            diagonal++;
	        }
	
	        diagonal--;
	        int antiDiagonal = 0;
	        for(i = row, j = column; i < this.grid.length && j >= 0 && this.grid[i][j] == type; j--) {
	            i++;
	            antiDiagonal++;
	        }
	
	        for(i = row, j = column; i >= 0 && j < this.grid[0].length && this.grid[i][j] == type; j++) {
	            i--;
	            antiDiagonal++;
	        }
	
	        antiDiagonal--;
	        return max4(horizontal, vertical, diagonal, antiDiagonal);
        }catch(Exception e) {
        	System.out.println("Map CalNum()" + e.toString()); 
        }
        return 0;
    }
////////////////////////////////////////      
        
    private static int max4(int a, int b, int c, int d) {  //计算相邻可能消除的最大个数
        try {
            int max = a;
			if (a < b) max = b;
			if (max < c) max = c;
            if (max < d) max = d;
			return max;
		} catch(Exception e) {
			System.out.println("Map Max4()" + e.toString());  
		}
		return 0;
    }
////////////////////////////////////////    
////////////////////////////////////////
////////////////////////////////////////       
    //计算AI的落点
    public final byte findAiMove() {
    	
    	byte column = 0;
        try {
			// Tries run targets from 4 down to 1. For each target it first looks for a column
			// where a 1 piece reaches the target, then one where a 2 piece does, so a longer run
			// beats a shorter one and the 1 check beats the 2 check at equal length.
			for(int target = 4; target > 0; target--)
			{
			    for(column = 0; column < this.grid[0].length; column++) {	  //进攻优先级高
			        // The <= 0 test skips full columns, columns whose only free cell is row 0, and
			        // any column whose landing cell is not empty.
			        if(getHeight(column) - 1 <= 0 || this.grid[getHeight(column) - 1][column] != 0)
			            continue;
			        // The trial piece only measures the run and is cleared again before moving on
			        // or returning, leaving the grid as it was.
			        setCell((byte) 1, (byte)(getHeight(column) - 1), column);
			        // At target 1 any playable column passes, since the trial piece alone makes a
			        // run of 1.
			        if(countRuns(getHeight(column) - 1,column, 1) >= target)
			        {
			            setCell((byte) 0, (byte)(getHeight(column) - 1), column);
			            return column;
			        }
			        setCell((byte) 0, (byte)(getHeight(column) - 1), column);
			    }

			    for(column = 0; column < this.grid[0].length; column++) {  //防守优先级低
			        if(getHeight(column) - 1 <= 0 || this.grid[getHeight(column) - 1][column] != 0)
			            continue;
			        setCell((byte) 2, (byte)(getHeight(column) - 1), column);
			        if(countRuns(getHeight(column) - 1,column, 2) >= target)
			        {
			            setCell((byte) 0, (byte)(getHeight(column) - 1), column);
			            return column;
			        }
			        setCell((byte) 0, (byte)(getHeight(column) - 1), column);
			    }

			}		
			
		} catch(Exception e) {
			System.out.println("Map ComputerAiPlace()" + column +"  " + e.toString()); 
		}
    	// 反复查找直到有未满的列
    	while(true) {
	    	// Reached only when no column has a landing row above 0 or an exception cut the search
	    	// short; picks the first column with any free cell.
	    	for(byte freeColumn = 0; freeColumn < this.grid[0].length; freeColumn++) {
				   if(getHeight(freeColumn) - 1 >= 0) {
						return freeColumn;
				   }
			}
    	}
	}
////////////////////////////////////////    
    //整盘下移一行
    public final void shiftDown() {
        try {

			
			// Bottom-row cells are counted before the copy overwrites them: each occupied one
			// leaves the board, so emptyCells grows and that column's landing row moves down one.
			// A column of height 5 with a bottom piece becomes 6.
			for(int i = 0; i < this.grid[0].length; i++) {
				if(this.grid[this.grid.length-1][i] != 0){
					        this.emptyCells++;
					        this.columnHeights[i]++;
				}
            }			
			
			// Copies from the bottom up so each row is read before it is overwritten; row 0 keeps
			// its old values until the loop below clears it.
			for(int i = this.grid.length-1 ; i > 0  ; i--) {

			    for(int j = 0; j < this.grid[0].length; j++)
			        this.grid[i][j] = this.grid[i-1][j];
			}

			for(byte i = 0 ; i < this.grid[0].length ;i++)
			{
				this.grid[0][i] = 0;
			}
			
        } catch(Exception e) {
        	System.out.println("map delete1()" + e.toString());
        }
    }     
////////////////////////////////////////   
//清除每列最顶层的方块
	public final void removeTopPieces () {
		try {
			// For every column with room, writes a filler (5) into its landing cell and raises the
			// column by one, keeping emptyCells and columnHeights in step with the grid. Full
			// columns are left alone.
			for(byte i = 0 ; i < this.grid[0].length ;i++) {
				if( getHeight(i) != 0) {
					setCell((byte) 5 ,  (byte)(getHeight(i) - 1) , i);
					grid[this.columnHeights[i] - 1][i] = 5;
					emptyCells--;
					columnHeights[i]--;
				}
			}
		}catch(Exception e) {
			System.out.println("map delete2()" + e.toString());			
		}
	
	}   
////////////////////////////////////////   
}
