/*
 * Runs CompressPictureAsyncTask synchronously for a photo and checks which listener call, if any,
 * each case of source and target file gives.
 */
package org.sytavik.wbpalmstar.plugin.uexim.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sytavik.wbpalmstar.plugin.uexim.bean.ChatMsg;

public class CompressPictureAsyncTaskTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final StringBuilder events = new StringBuilder();

	/**
	 * Calls run directly rather than starting a thread, so every listener call has been recorded
	 * in events when it returns.
	 */
	private void run(String src, String target) {
		CompressPictureAsyncTask task = new CompressPictureAsyncTask(src, target, ChatMsg.TYPE_PHOTO);
		task.setWorkListener(new WorkListener() {
			public void onWorkFinished() {
				events.append("finished ");
			}

			public void onWorkingProgress() {
				events.append("progress ");
			}

			public void onError(int errorCode) {
				events.append("error").append(errorCode).append(' ');
			}

			public void onWorkCancel() {
				events.append("cancel ");
			}
		});
		task.run();
	}

	@Test
	public void aMissingSourceIsErrorFour() throws Exception {
		File cache = dir.newFolder("cache");
		run(new File(dir.getRoot(), "none.jpg").getPath(), new File(cache, "a.jpg").getPath());
		// A path that does not exist and an empty path both give error code 4, once each.
		run("", new File(cache, "a.jpg").getPath());
		assertEquals("error4 error4 ", events.toString());
	}

	@Test
	public void aSourceAlreadyInTheCacheFolderIsFinished() throws Exception {
		File src = dir.newFile("a.jpg");
		// The source already lies in the target's folder, so the task reports finished and nothing
		// else.
		run(src.getPath(), new File(dir.getRoot(), "b.jpg").getPath());
		assertEquals("finished ", events.toString());
	}

	@Test
	public void aSourceElsewhereRemovesTheStaleCacheFile() throws Exception {
		File src = dir.newFile("a.jpg");
		File stale = new File(dir.newFolder("cache"), "a.jpg");
		stale.createNewFile();
		// A stale file at the target path is deleted when the source lies elsewhere. In this run
		// no listener call is recorded.
		run(src.getPath(), stale.getPath());
		assertFalse(stale.exists());
		assertEquals("", events.toString());
	}
}
