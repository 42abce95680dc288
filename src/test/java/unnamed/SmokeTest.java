package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmokeTest {
	@Test
	public void startsToMenu() {
		Game.start();
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				System.out.println("state " + KeyState.state + " scene " + SceneManager.getCurrentScene());
				return KeyState.state == 15;
			}
		});
		Game.press(Game.SELECT);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				System.out.println("state " + KeyState.state + " scene " + SceneManager.getCurrentScene());
				return KeyState.state == 2;
			}
		});
	}
}
