/**
 * Grid breadth-first search that returns a route as a list of direction codes.
 */
public final class PathFinder {
    private static int[] rowStep = {
            -1, 1, 0, 0
    };
    private static int[] colStep = {
            0, 0, -1, 1
    };

    private static boolean debug = false;

    private PathFinder() {
    }

    public static byte[] findRoute(short[][] map, int mapYOffset, int mapXOffset, int mapWidth, int mapHeight, int si, int sj, int di, int dj) {
        // Note the swap: the x offset goes to cropMap's Y parameter and the y offset to its X
        // parameter.
        int i = mapXOffset;
        int j = mapYOffset;

        // Source and destination are made relative to the cropped window; columns become the first
        // map index here.
        int sx = sj - i;
        int sy = si - j;
        int dx = dj - i;
        int dy = di - j;

        if (debug) {
            System.out.println("<----source map---->");
            System.out.println("W:" + map[0].length + "&" + "H:" + map.length);
            printMap(map, sx, sy, dx, dy);
        }

        short[][] M = cropMap(map, i, j, mapWidth, mapHeight);

        // The first index is checked against M.length, the second against row width; points
        // outside the window give null.
        if ((sx >= M.length) || (sy >= M[0].length) || (sx < 0) || (sy < 0)) {
            if (debug) System.out.println("src point is not in the map!");
            return null;
        }
        if ((dx >= M.length) || (dy >= M[0].length) || (dx < 0) || (dy < 0)) {
            if (debug) System.out.println("dest point is not in the map!");
            return null;
        }
        if (debug) {
            System.out.println("<----init map---->");
            printMap(M, sx, sy, dx, dy);
        }

        short[][] road_map = (short[][]) null;
        // One entry per cell is enough because a cell is re-queued only when its distance strictly
        // improves. Each entry is row, column and queue index of its parent.
        int[][] search_list = new int[M.length * M[0].length][3];

        int search_head = 0;
        int search_foot = 0;

        // The destination is forced open, so it stays reachable even when its tile is blocked.
        M[dx][dy] = 0;
        // The start is marked 1, so a cell's value is its step count plus one.
        M[sx][sy] = (short) (search_head + 1);
        if (debug) {
            System.out.println("<----add boot---->");
            printMap(M, sx, sy, dx, dy);
        }

        search_list[search_foot][0] = (short) sx;
        search_list[search_foot][1] = (short) sy;
        search_list[search_foot][2] = -1;

        search_foot++;

        // Breadth-first flood fill; each cell holds its distance from the start plus one
        for (int step = 0; step < search_list.length; step++) {
            // The queue is exhausted without reaching the destination, so there is no route.
            if (step == search_foot) {
                if (debug) {
                    System.out.println("no way to win!");
                    printMap(M, sx, sy, dx, dy);
                }
                return null;
            }

            short x = (short) search_list[step][0];
            short y = (short) search_list[step][1];

            for (int dir = 0; dir < 4; dir++) {
                // A neighbour is entered if it is unvisited (0) or was reached by a longer path.
                // Negative cells are never entered, and nonzero positive tile values are treated
                // as distances, so they act as walls unless larger than the new distance.
                if ((x + rowStep[dir] >= 0) && (x + rowStep[dir] < M.length) && (y + colStep[dir] >= 0) && (y + colStep[dir] < M[0].length) && ((M[(x + rowStep[dir])][(y + colStep[dir])] > M[x][y] + 1) || (M[(x + rowStep[dir])][(y + colStep[dir])] == 0))) {
                    M[(x + rowStep[dir])][(y + colStep[dir])] = (short) (M[x][y] + 1);

                    if (search_foot >= search_list.length) {
                        if (debug) {
                            System.out.println("search_list is too small!&&&&" + search_foot + ">=" + search_list.length);

                            printMap(M, sx, sy, dx, dy);
                        }
                        return null;
                    }

                    search_list[search_foot][0] = (short) (x + rowStep[dir]);
                    search_list[search_foot][1] = (short) (y + colStep[dir]);
                    search_list[search_foot][2] = step;

                    search_foot++;
                }
            }

            if (debug) {
                System.out.println("<----step" + step + "/" + search_list.length + "---->");
                printMap(M, sx, sy, dx, dy);
            }

            // The destination is checked when dequeued, after its neighbours have been expanded.
            if ((x == dx) && (y == dy)) {
                if (debug) {
                    System.out.println("find a way to the win!");
                    printMap(M, sx, sy, dx, dy);
                }

                search_head = step;
                break;
            }
        }

        // The route has distance+1 cells and one fewer moves; for example, 3 steps away gives M =
        // 4, 4 cells and 3 directions.
        short[][] road = new short[M[dx][dy]][2];
        byte[] road_dir = new byte[M[dx][dy] - 1];

        int index = 0;

        road[index][0] = (short) dx;
        road[index][1] = (short) dy;

        index++;

        // Walk the parent links back from the destination, filling directions from the end
        int front = search_list[search_head][2];

        while (front >= 0) {
            road[index][0] = (short) search_list[front][0];
            road[index][1] = (short) search_list[front][1];

            // Directions are filled from the back, so road_dir ends up ordered from start to
            // destination.
            road_dir[(road_dir.length - index)] = directionBetween(road[index][0], road[index][1], road[(index - 1)][0], road[(index - 1)][1]);
            front = search_list[front][2];
            index++;
        }

        if (debug) {
            System.out.println("<----print this road---->");
            markAndPrint(M, road, sx, sy, dx, dy);

            printRoute(road_dir, true);
        }
        road = (short[][]) null;
        road_map = (short[][]) null;

        return road_dir;
    }

    /**
     * Returns 0/1 when the columns differ and 2/3 when the rows differ; anything other than one
     * orthogonal step gives -1.
     */
    public static byte directionBetween(short si, short sj, short di, short dj) {
        int expX = si - di;
        int expY = sj - dj;

        if (expX == 0) {
            if (expY < 0) {
                return 1;
            }
            if (expY > 0) {
                return 0;
            }
        } else if (expY == 0) {
            if (expX < 0) {
                return 3;
            }
            if (expX > 0) {
                return 2;
            }
        }

        System.out.println("road is error! si=" + si + "#sj=" + sj + "#di=" + di + "#dj=" + dj);

        return -1;
    }

    /**
     * Cells outside the source map become -1, which the search treats as blocked.
     */
    public static short[][] cropMap(short[][] src_map, int mapYOffset, int mapXOffset, int width, int height) {
        short[][] M = new short[height][width];
        for (int i = 0; i < height; i += 1) {
            for (int j = 0; j < width; j += 1) {
                if ((mapYOffset + i < 0) || (mapYOffset + i >= src_map.length) || (mapXOffset + j < 0) || (mapXOffset + j >= src_map[0].length)) {
                    M[i][j] = -1;
                } else {
                    M[i][j] = src_map[(mapYOffset + i)][(mapXOffset + j)];
                }
            }
        }
        return M;
    }

    public static void printRoute(byte[] route, boolean no_original) {
        for (int i = 0; i < route.length; i++) {
            if (no_original) {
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

    public static void printMap(short[][] M, int sx, int sy, int dx, int dy) {
        for (int i = 0; i < M.length; i++) {
            for (int j = 0; j < M[i].length; j++) {
                if ((i == sx) && (j == sy)) {
                    System.out.print("+S ");
                } else if ((i == dx) && (j == dy)) {
                    System.out.print("+D ");
                } else if (M[i][j] == -1) {
                    System.out.print("AA ");
                } else if (M[i][j] == -100) {
                    System.out.print("** ");
                } else if (M[i][j] < 10) {
                    System.out.print(" " + M[i][j] + " ");
                } else {
                    System.out.print(M[i][j] + " ");
                }

            }

            System.out.println();
        }
    }

    public static void markAndPrint(short[][] M, short[][] road, int sx, int sy, int dx, int dy) {
        for (int i = 0; i < road.length; i++) {
            // This overwrites the distance grid; only the debug path uses it.
            M[road[i][0]][road[i][1]] = -100;
        }
        printMap(M, sx, sy, dx, dy);
    }
}
