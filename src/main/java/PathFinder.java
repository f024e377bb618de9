/**
 * Finds a shortest four-way route across a rectangular window of a short grid and returns it as
 * move codes from start to destination. findRoute copies the window with cropMap, which turns
 * cells outside the source map into -1. It then runs a breadth-first search from the start that
 * writes each reached cell's distance plus one and records each queued cell's parent. Cells
 * holding 0, or a value larger than the new distance, can be entered; negative cells never can.
 * The route is rebuilt by following parent links back from the destination, and directionBetween
 * converts each step into a code. The result is null when a point lies outside the window, the
 * destination is unreachable or the queue fills.
 */
public final class PathFinder {
    /**
     * Neighbour offsets by search direction: 0 is up (row - 1), 1 down, 2 left and 3 right. These
     * indices are not the codes that directionBetween returns.
     */
    private static int[] rowStep = {
            -1, 1, 0, 0
    };
    private static int[] colStep = {
            0, 0, -1, 1
    };

    private static boolean debug = false;

    private PathFinder() {
    }

    /**
     * map is indexed [row][column], that is [y][x]; left and top give the window origin in map
     * coordinates, and width and height give its size. The returned array holds one code per move.
     */
    public static byte[] findRoute(short[][] map, int left, int top, int width, int height, int startX, int startY, int destX, int destY) {
        // i is the row offset and j the column offset, the order cropMap takes them in.
        int i = top;
        int j = left;

        // Source and destination are made relative to the cropped window, as (row, column).
        int startRow = startY - i;
        int startCol = startX - j;
        int destRow = destY - i;
        int destCol = destX - j;

        if (debug) {
            System.out.println("<----source map---->");
            System.out.println("W:" + map[0].length + "&" + "H:" + map.length);
            printMap(map, startRow, startCol, destRow, destCol);
        }

        short[][] grid = cropMap(map, i, j, width, height);

        // The first index is checked against grid.length, the second against row width; points
        // outside the window give null.
        if ((startRow >= grid.length) || (startCol >= grid[0].length) || (startRow < 0) || (startCol < 0)) {
            if (debug) System.out.println("src point is not in the map!");
            return null;
        }
        if ((destRow >= grid.length) || (destCol >= grid[0].length) || (destRow < 0) || (destCol < 0)) {
            if (debug) System.out.println("dest point is not in the map!");
            return null;
        }
        if (debug) {
            System.out.println("<----init map---->");
            printMap(grid, startRow, startCol, destRow, destCol);
        }

        // One queue slot per window cell; each entry is {row, column, queue index of its parent},
        // with -1 for the start.
        int[][] searchList = new int[grid.length * grid[0].length][3];

        int searchHead = 0;
        int searchTail = 0;

        // Order matters: when start and destination coincide, the start's value 1 wins, which
        // gives a one-cell route and an empty direction array.
        grid[destRow][destCol] = 0;
        grid[startRow][startCol] = (short) (searchHead + 1);
        if (debug) {
            System.out.println("<----add boot---->");
            printMap(grid, startRow, startCol, destRow, destCol);
        }

        searchList[searchTail][0] = (short) startRow;
        searchList[searchTail][1] = (short) startCol;
        searchList[searchTail][2] = -1;

        searchTail++;

        // Breadth-first flood fill; each cell holds its distance from the start plus one
        for (int step = 0; step < searchList.length; step++) {
            // The head has caught up with the tail, so the queue is empty and the destination was
            // never dequeued.
            if (step == searchTail) {
                if (debug) {
                    System.out.println("no way to win!");
                    printMap(grid, startRow, startCol, destRow, destCol);
                }
                return null;
            }

            short row = (short) searchList[step][0];
            short col = (short) searchList[step][1];

            for (int dir = 0; dir < 4; dir++) {
                // Bounds are tested before the grid read; with the current cell holding v, a
                // neighbour is taken if it holds 0 or a value greater than v + 1.
                if ((row + rowStep[dir] >= 0) && (row + rowStep[dir] < grid.length) && (col + colStep[dir] >= 0) && (col + colStep[dir] < grid[0].length) && ((grid[(row + rowStep[dir])][(col + colStep[dir])] > grid[row][col] + 1) || (grid[(row + rowStep[dir])][(col + colStep[dir])] == 0))) {
                    grid[(row + rowStep[dir])][(col + colStep[dir])] = (short) (grid[row][col] + 1);

                    if (searchTail >= searchList.length) {
                        if (debug) {
                            System.out.println("search_list is too small!&&&&" + searchTail + ">=" + searchList.length);

                            printMap(grid, startRow, startCol, destRow, destCol);
                        }
                        return null;
                    }

                    searchList[searchTail][0] = (short) (row + rowStep[dir]);
                    searchList[searchTail][1] = (short) (col + colStep[dir]);
                    searchList[searchTail][2] = step;

                    searchTail++;
                }
            }

            if (debug) {
                System.out.println("<----step" + step + "/" + searchList.length + "---->");
                printMap(grid, startRow, startCol, destRow, destCol);
            }

            // The destination is tested when it is dequeued, after its neighbours are queued, and
            // its queue index becomes the start of the walk back.
            if ((row == destRow) && (col == destCol)) {
                if (debug) {
                    System.out.println("find a way to the win!");
                    printMap(grid, startRow, startCol, destRow, destCol);
                }

                searchHead = step;
                break;
            }
        }

        // The route has distance+1 cells and one fewer moves; for example, 3 steps away gives grid =
        // 4, 4 cells and 3 directions.
        short[][] road = new short[grid[destRow][destCol]][2];
        byte[] roadDir = new byte[grid[destRow][destCol] - 1];

        int index = 0;

        road[index][0] = (short) destRow;
        road[index][1] = (short) destCol;

        index++;

        // Walk the parent links back from the destination, filling directions from the end
        int front = searchList[searchHead][2];

        while (front >= 0) {
            road[index][0] = (short) searchList[front][0];
            road[index][1] = (short) searchList[front][1];

            // Directions are filled from the back, so roadDir ends up ordered from start to
            // destination.
            roadDir[(roadDir.length - index)] = directionBetween(road[index][0], road[index][1], road[(index - 1)][0], road[(index - 1)][1]);
            front = searchList[front][2];
            index++;
        }

        if (debug) {
            System.out.println("<----print this road---->");
            markAndPrint(grid, road, startRow, startCol, destRow, destCol);

            printRoute(roadDir, true);
        }
        road = null;

        return roadDir;
    }

    /**
     * Both deltas are source minus destination, and the codes are 0 left, 1 right, 2 up and 3
     * down, as printRoute names them. From (2, 3) to (2, 4), colDelta is -1, giving 1. Any
     * straight-line gap gets a code; diagonal or identical cells print a message and give -1.
     */
    public static byte directionBetween(short si, short sj, short di, short dj) {
        int rowDelta = si - di;
        int colDelta = sj - dj;

        if (rowDelta == 0) {
            if (colDelta < 0) {
                return 1;
            }
            if (colDelta > 0) {
                return 0;
            }
        } else if (colDelta == 0) {
            if (rowDelta < 0) {
                return 3;
            }
            if (rowDelta > 0) {
                return 2;
            }
        }

        System.out.println("road is error! si=" + si + "#sj=" + sj + "#di=" + di + "#dj=" + dj);

        return -1;
    }

    /**
     * Returns a new height x width array, so searches on it leave srcMap untouched. Column bounds
     * come from srcMap[0].length, so every row is taken to be as wide as the first.
     */
    public static short[][] cropMap(short[][] srcMap, int mapYOffset, int mapXOffset, int width, int height) {
        short[][] grid = new short[height][width];
        for (int i = 0; i < height; i += 1) {
            for (int j = 0; j < width; j += 1) {
                if ((mapYOffset + i < 0) || (mapYOffset + i >= srcMap.length) || (mapXOffset + j < 0) || (mapXOffset + j >= srcMap[0].length)) {
                    grid[i][j] = -1;
                } else {
                    grid[i][j] = srcMap[(mapYOffset + i)][(mapXOffset + j)];
                }
            }
        }
        return grid;
    }

    /**
     * When asNames is set, codes outside 0..3 print nothing.
     */
    public static void printRoute(byte[] route, boolean asNames) {
        for (int i = 0; i < route.length; i++) {
            if (asNames) {
                switch (route[i]) {
                    case 0:
                        System.out.print("LEFT->");
                        break;
                    case 1:
                        System.out.print("RIGHT->");
                        break;
                    case 2:
                        System.out.print("UP->");
                        break;
                    case 3:
                        System.out.print("DOWN->");
                }

            } else {
                System.out.print(route[i] + "->");
            }
        }
        System.out.println();
    }

    /**
     * Start and destination markers take priority over cell values. -1 prints as AA and the -100
     * route marks from markAndPrint print as **. One-digit values get a leading space so the
     * columns stay aligned.
     */
    public static void printMap(short[][] grid, int startRow, int startCol, int destRow, int destCol) {
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if ((i == startRow) && (j == startCol)) {
                    System.out.print("+S ");
                } else if ((i == destRow) && (j == destCol)) {
                    System.out.print("+D ");
                } else if (grid[i][j] == -1) {
                    System.out.print("AA ");
                } else if (grid[i][j] == -100) {
                    System.out.print("** ");
                } else if (grid[i][j] < 10) {
                    System.out.print(" " + grid[i][j] + " ");
                } else {
                    System.out.print(grid[i][j] + " ");
                }

            }

            System.out.println();
        }
    }

    /**
     * Overwrites each route cell of grid with -100 in place before printing, so the grid no longer
     * holds distances afterwards.
     */
    public static void markAndPrint(short[][] grid, short[][] road, int startRow, int startCol, int destRow, int destCol) {
        for (int i = 0; i < road.length; i++) {
            grid[road[i][0]][road[i][1]] = -100;
        }
        printMap(grid, startRow, startCol, destRow, destCol);
    }
}
