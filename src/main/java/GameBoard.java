import java.util.Random;

/**
 * grid is indexed [row][column] with row 0 at the top. Cell values used here: 0 empty, 1 and 2
 * pieces, 5 filler. columnHeights[c]-1 is the row where the next piece in column c lands, and 0
 * means the column is full. pieceCount counts empty cells.
 */
public final class GameBoard {
	public byte grid[][];
	public int pieceCount;
	public byte columnHeights[];
	/**
	 * Holds ten cells: the longest line of the 7x9 board, a column of nine, plus the starting
	 * cell, which is recorded twice.
	 */
	public byte winCells[][] = new byte[10][2];
	public byte winCount = 0;
	public GameBoard(){
		
	}
		
    public GameBoard(byte gridWidth, byte gridHeight) {
        this.grid = new byte[gridHeight][gridWidth];
        this.columnHeights = new byte[gridWidth];
        new Random();
        for(int row = 0; row < this.grid.length; row++)
            for(int column = 0; column < this.grid[0].length; column++)
                this.grid[row][column] = 0;

        // Every cell starts empty, and each column's landing row is the bottom row.
        this.pieceCount = gridHeight * gridWidth;
        for(int step = 0; step < gridWidth; step++)
        	columnHeights[step] = gridHeight;
    }
////////////////////////////////////////
    //设置某位置的数值,即哪种颜色
    public final void setCell(byte color, byte row, byte step) {
        this.grid[row][step] = color;
    }
////////////////////////////////////////
////////////////////////////////////////
    //判断某次落点是否赢得比赛
    public final boolean checkWin(byte row2, byte step2, byte type) {
    	this.winCount = 0 ;// 记录连成一线的棋子位置个数
		int count = 0;
		int count2 = 0;
		byte startRow = row2;
		byte endRow = row2;
		byte startStep = step2;
		byte endStep = step2;
		try {
			// 上
			while (startRow >= 0 && this.grid[startRow][step2] == type) {
				this.winCells[winCount][0] = startRow;
				this.winCells[winCount][1] = step2;
				++winCount;
				startRow--;
				count++;
			}
			
			// 下
			while (endRow < this.grid.length && this.grid[endRow][step2] == type) {
				this.winCells[winCount][0] = endRow;
				this.winCells[winCount][1] = step2;
				++winCount;
				endRow++;
				count++;
			}
			if(count-1 >= 4) {	
				return true;
			}
			// Resets the list so the next direction's cells start from index 0.
			winCount = 0;
			// 左
			while (startStep >= 0 && this.grid[row2][startStep] == type) {
				this.winCells[winCount][0] = row2;
				this.winCells[winCount][1] = startStep;
				++winCount;
				startStep--;
	
				count2++;
			}
			// 右
			while (endStep < this.grid[0].length && this.grid[row2][endStep] == type) {
				this.winCells[winCount][0] = row2;
				this.winCells[winCount][1] = endStep;
				++winCount;
				endStep++;
				count2++;
			}
			if(count2-1 >= 4) {	
				return true;
			}
			winCount = 0;
			count2 = 0;
			// left up
			int i, j;
			for (i = row2, j = step2; i >= 0 && j >= 0 && this.grid[i][j] == type; i--, j--) {
				this.winCells[winCount][0] = (byte)i;
				this.winCells[winCount][1] = (byte)j;
				winCount++;
				count2++;
			}
			// right down
			for (i = row2, j = step2; i < this.grid.length && j < this.grid[0].length && this.grid[i][j] == type; i++, j++) {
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
			for (i = row2, j = step2; i < this.grid.length && j >= 0 && this.grid[i][j] == type; i++, j--) {
				this.winCells[winCount][0] = (byte)i;
				this.winCells[winCount][1] = (byte)j;
				winCount++;
				count2++;
			}
			// right up
			for (i = row2, j = step2; i >= 0 && j < this.grid[0].length && this.grid[i][j] == type; i--, j++) {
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
        	if (pieceCount == 0) {
        		return true;
        	}
        	
        } catch (Exception e) {
        	System.out.println("Map IsEqual()" + e.toString());
        }
        return false;
    }    
////////////////////////////////////////
    // 改变某列的高度    
    public final void decrementHeight(int step) {  
        try {
			if (columnHeights[step] <= 0) {
				return;
			}
			columnHeights[step]--;
	    } catch (Exception e) {
			System.out.println("Map AddPlace" + e.toString());
		}
    }     
////////////////////////////////////////
      
    // 获得某列的高度，即第一个空位的位置    
    public final byte getHeight(byte step) {   
        try {
            return columnHeights[step] ;
        } catch (Exception e) {
            System.out.println(" Map Place()" + e.toString());
        }
        return 0;

    }  
////////////////////////////////////////
    
    // 计算某位置四个方向上连续同色棋子的最大个数
    private int countRuns(int row2, int col2, int type) {
        try {
            int startRow = row2;
            int endRow = row2;
            int startCol = col2;
            int endCol = col2;
            int vertical = 0;
            while(startRow >= 0 && this.grid[startRow][col2] == type) {
				startRow--;
				vertical++;
            }
            while(endRow < this.grid.length && this.grid[endRow][col2] == type) {
				endRow++;
				vertical++;
	        }
	        vertical--;
	        int horizontal = 0;
	        while(startCol >= 0 && this.grid[row2][startCol] == type) {
	            startCol--;
	            horizontal++;
	        }
	
	        while(endCol < this.grid[0].length && this.grid[row2][endCol] == type) {
	            endCol++;
	            horizontal++;
	        }
	        horizontal--;
	        int diagonal = 0;
	        int i, j;
	        // The row moves in the loop body and the column in the update clause, so both step
	        // together along the diagonal.
	        for(i = row2, j = col2; i >= 0 && j >= 0 && this.grid[i][j] == type; j--) {
	            i--;
	            diagonal++;
	        }
	
	        for(i = row2, j = col2; i < this.grid.length && j < this.grid[0].length && this.grid[i][j] == type; j++) {
	            i++;
	            diagonal++;
	        }
	
	        diagonal--;
	        int antiDiagonal = 0;
	        for(i = row2, j = col2; i < this.grid.length && j >= 0 && this.grid[i][j] == type; j--) {
	            i++;
	            antiDiagonal++;
	        }
	
	        for(i = row2, j = col2; i >= 0 && j < this.grid[0].length && this.grid[i][j] == type; j++) {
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
        
    private static int max4(int i1, int j1, int k1, int l1) {  //计算相邻可能消除的最大个数
        try {
            int i2 = 0;
            i2 = i1;
			if (i1 < j1) i2 = j1;
			if (i2 < k1) i2 = k1;
            if (i2 < l1) i2 = l1;
			return i2;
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
    	
    	byte j1 = 0;
        try {
			for(int target = 4; target > 0; target--)
			{
			    for(j1 = 0; j1 < this.grid[0].length; j1++) {	  //进攻优先级高
			        // Skips full columns and also columns whose landing row is the top row.
			        if(getHeight(j1) - 1 <= 0 || this.grid[getHeight(j1) - 1][j1] != 0)
			            continue;
			        setCell((byte) 1, (byte)(getHeight(j1) - 1), j1);
			        if(countRuns(getHeight(j1) - 1,j1, 1) >= target)
			        {
			            setCell((byte) 0, (byte)(getHeight(j1) - 1), j1);
			            return j1;
			        }
			        setCell((byte) 0, (byte)(getHeight(j1) - 1), j1);
			    }

			    for(j1 = 0; j1 < this.grid[0].length; j1++) {  //防守优先级低
			        if(getHeight(j1) - 1 <= 0 || this.grid[getHeight(j1) - 1][j1] != 0)
			            continue;
			        setCell((byte) 2, (byte)(getHeight(j1) - 1), j1);
			        if(countRuns(getHeight(j1) - 1,j1, 2) >= target)
			        {
			            setCell((byte) 0, (byte)(getHeight(j1) - 1), j1);
			            return j1;
			        }
			        setCell((byte) 0, (byte)(getHeight(j1) - 1), j1);
			    }

			}		
			
		} catch(Exception e) {
			System.out.println("Map ComputerAiPlace()" + j1 +"  " + e.toString()); 
		}
    	// 反复查找直到有未满的列
    	while(true) {
	    	for(byte safty1 = 0; safty1 < this.grid[0].length; safty1++) {
				   if(getHeight(safty1) - 1 >= 0) {
						return safty1;
				   }
			}
    	}
	}
////////////////////////////////////////    
    //整盘下移一行
    public final void shiftDown() {
        try {

			
			for(int i = 0; i < this.grid[0].length; i++) {
				if(this.grid[this.grid.length-1][i] != 0){
					        this.pieceCount++;
					        this.columnHeights[i]++;
				}
            }			
			
			for(int i = this.grid.length-1 ; i > 0  ; i--) {

			    for(int j = 0; j < this.grid[0].length; j++)
			        this.grid[i][j] = this.grid[i-1][j];
			}

			for(byte i = 0 ; i < this.grid[0].length ;i++)
			{
				// The top row is cleared last, since it keeps its old contents after the copy.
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
			for(byte i = 0 ; i < this.grid[0].length ;i++) {
				if( getHeight(i) != 0) {
					setCell((byte) 5 ,  (byte)(getHeight(i) - 1) , i);
					grid[this.columnHeights[i] - 1][i] = 5;
					pieceCount--;
					columnHeights[i]--;
				}
			}
		}catch(Exception e) {
			System.out.println("map delete2()" + e.toString());			
		}
	
	}   
////////////////////////////////////////   
}
