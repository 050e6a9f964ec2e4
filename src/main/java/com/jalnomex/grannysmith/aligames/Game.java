/*
 * Eagerly created singleton holding one int status that other classes set to hand results to
 * whatever reads getStatus. The named constants are the values written for purchases, unlocks and
 * exchanges. The status is a plain field with no synchronisation, so the last write wins.
 */
package com.jalnomex.grannysmith.aligames;

public class Game {
	private static Game game = new Game();
	
	public final int Coins500 = 500;
	public final int Coins2000 = 2000;
	public final int Coins8000 = 8000;
	public final int Coins50000 = 50000;
	public final int buyScruffy = 701;
	public final int buyStanley = 702;
	public final int buyOuie = 703;
	
	public final int freeScruffy = 901;
	public final int freeStanley = 902;
	public final int freeOuie = 903;
	
	public final int skip = 600;
	public final int unlockAll = 601;
	public final int doubleGet = 602;
	
	/**
	 * Starts at 0. AppUtil.flushLoading writes -999, and the exchange callbacks write the
	 * constants above.
	 */
	private int gameStatus = 0;
	
	private Game(){
		
	}
	
	public static Game getInstance(){
		return game;
	}
	
	public void setStatus(int status){
		gameStatus = status;
	}
	public int getStatus(){
		return gameStatus;
	}
}
