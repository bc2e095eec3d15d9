/* Stand-in for the host application: the board of the project ("board" key of the project file). */
package com.st.microxplorer.mcu;

public class Board {
    private String boardName;
    private boolean boardLoaded;

    public Board(String boardName) {
        this.boardName = boardName;
        this.boardLoaded = !boardName.isEmpty() && !boardName.equals("custom");
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public boolean isBoardLoaded() {
        return boardLoaded;
    }

    public void setBoardLoaded(boolean boardLoaded) {
        this.boardLoaded = boardLoaded;
    }

    public String getBspBoardFolderName() {
        return boardName;
    }
}
