package unnamed;

/**
 * 加载线程: 在加载画面(场景26)的离开处理之后进入目标场景, 完成后置isRestored.
 */
public final class GameThread extends Thread {
	public void run() {
		// switchScene starts this thread before its nested switchScene(26), whose leave handlers
		// release the shared sprite slots. enterLoading loads loadingTextImage last, and updateLoading
		// clears it, so the target is entered only after that whole switch has run.
		while (DoudizhuCanvas.getInstance().loadingTextImage == null) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException ex) {
			}
		}
		SceneManager.enterScene(SceneManager.getLoadingTarget());
		DoudizhuCanvas.getInstance().isRestored = true;
	}
}
