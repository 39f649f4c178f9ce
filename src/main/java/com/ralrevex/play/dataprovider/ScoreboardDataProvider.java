/*
 * Holds one scoreboard row for ScoreboardAdapter: a game description, four image resource ids and
 * seven more texts, grouped as batting, bowling, others and points, plus momText. The constructor
 * assigns fields directly, unlike the setter-routed constructors beside it, and each value can be
 * replaced afterwards.
 */
package com.ralrevex.play.dataprovider;

public class ScoreboardDataProvider {

    private String gameDesc;
    /**
     * ScoreboardAdapter passes the four int tiles to ImageView.setImageResource, so each must be a
     * valid drawable resource id.
     */
    private int battingTile;
    private String batText;
    private String bat1Text;
    private int bowlingTile;
    private String bowlText;
    private String bowl1Text;
    private int othersTile;
    private String othersText;
    /**
     * momText has its own text view but no tile, unlike the batting, bowling, others and points
     * groups.
     */
    private String momText;
    private int pointsTile;
    private String pointsText;

    /**
     * Takes twelve positional arguments, eight Strings and four ints, in the order
     * ScoreboardAdapter binds them. Neighbours of the same type, such as batText and bat1Text,
     * swap without a compile error.
     */
    public ScoreboardDataProvider(String gameDesc, int battingTile, String batText, String bat1Text, int bowlingTile, String bowlText, String bowl1Text, int othersTile, String othersText, String momText, int pointsTile, String pointsText) {
        this.gameDesc = gameDesc;
        this.battingTile = battingTile;
        this.batText = batText;
        this.bat1Text = bat1Text;
        this.bowlingTile = bowlingTile;
        this.bowlText = bowlText;
        this.bowl1Text = bowl1Text;
        this.othersTile = othersTile;
        this.othersText = othersText;
        this.momText = momText;
        this.pointsTile = pointsTile;
        this.pointsText = pointsText;
    }

    public String getMomText() {
        return momText;
    }

    public void setMomText(String momText) {
        this.momText = momText;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }

    public int getBattingTile() {
        return battingTile;
    }

    public void setBattingTile(int battingTile) {
        this.battingTile = battingTile;
    }

    public String getBatText() {
        return batText;
    }

    public void setBatText(String batText) {
        this.batText = batText;
    }

    public String getBat1Text() {
        return bat1Text;
    }

    public void setBat1Text(String bat1Text) {
        this.bat1Text = bat1Text;
    }

    public int getBowlingTile() {
        return bowlingTile;
    }

    public void setBowlingTile(int bowlingTile) {
        this.bowlingTile = bowlingTile;
    }

    public String getBowlText() {
        return bowlText;
    }

    public void setBowlText(String bowlText) {
        this.bowlText = bowlText;
    }

    public String getBowl1Text() {
        return bowl1Text;
    }

    public void setBowl1Text(String bowl1Text) {
        this.bowl1Text = bowl1Text;
    }

    public int getOthersTile() {
        return othersTile;
    }

    public void setOthersTile(int othersTile) {
        this.othersTile = othersTile;
    }

    public String getOthersText() {
        return othersText;
    }

    public void setOthersText(String othersText) {
        this.othersText = othersText;
    }


    public int getPointsTile() {
        return pointsTile;
    }

    public void setPointsTile(int pointsTile) {
        this.pointsTile = pointsTile;
    }

    public String getPointsText() {
        return pointsText;
    }

    public void setPointsText(String pointsText) {
        this.pointsText = pointsText;
    }
}
