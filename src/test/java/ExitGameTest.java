/*
 * Chooses Exit Game and reads the high-score store "hs" back after the MIDlet ends. The fifth
 * score, set in memory beforehand, must be found in record 5.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitGameTest
{
	@Test
	public void exitGameSavesTheHighScoresAndEndsTheMidlet() throws Exception
	{
		GameScreen game = GameHarness.mainMenu();
		javax.microedition.midlet.MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		GameView.highScores[4] = 700;
		// Up from New Game wraps round to the last entry.
		GameHarness.press(GameHarness.UP);
		assertEquals("Exit Game", MenuTest.entry(game));
		// the game loop stops with the MIDlet, so no frames are awaited
		GameHarness.display().keyPressed(GameHarness.FIRE);
		GameHarness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 3000);
		RecordStore rs = RecordStore.openRecordStore("hs", false);
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(5)));
		// Skips the six chars that come before the score's int in the record.
		for (int k = 0; k < 6; k++) in.readChar();
		assertEquals(700, in.readInt());
	}
}
