/*
 * Tests how PrivilegeManager applies a privilege JSON, saves it, reloads it in a fresh instance,
 * limits login by server address, and keeps its defaults. Each test starts from a new manager
 * because setUp clears the per-process instance.
 */
package org.sytavik.wbpalmstar.plugin.uexim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

@RunWith(RobolectricTestRunner.class)
public class PrivilegeManagerTest {

	/**
	 * A baseSetting section that turns notice and message saving off and sets an automatic leave
	 * duration of 15, with an empty thirdPart. Each test appends its own priviSetting section to
	 * it.
	 */
	private static final String BASE = "\"baseSetting\":{\"server\":{\"enableNotice\":false},"
			+ "\"client\":{\"enableSaveMessage\":false,\"automaticLeave\":{\"duration\":15}},\"thirdPart\":{}},";

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		EUExUtil.init(context);
		newProcess();
	}

	/** The manager is one per process: forget it, as a new process would. */
	private static void newProcess() throws Exception {
		// Clearing the static field by reflection makes the next getIntance build a new manager,
		// as a restarted process would. Without this, one test's settings would leak into the
		// next.
		Field instance = PrivilegeManager.class.getDeclaredField("mIntance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void privilegesAreAppliedSavedAndReloadedByANewInstance() throws Exception {
		String json = "{" + BASE + "\"priviSetting\":{\"basePrivilege\":{\"fileSizeLimit\":"
				+ "{\"enableLimit\":true,\"limitSize\":2048},\"enableSendVoice\":false}}}";
		PrivilegeManager first = PrivilegeManager.getIntance(context);
		first.combineMessageJson(json);
		assertTrue(first.savePrivilegeMessage(json));
		newProcess();
		// This manager was never given the JSON, so every value it reports must come from what
		// savePrivilegeMessage stored.
		PrivilegeManager second = PrivilegeManager.getIntance(context);
		assertNotSame(first, second);
		assertFalse(second.isEnableNotice());
		assertFalse(second.isEnableSaveMessage());
		assertEquals(15, second.getDuration());
		assertTrue(second.isEnableFileSizeLimit());
		// The limitSize value is scaled by 1024 twice: 2048 becomes 2048 × 1024 × 1024 =
		// 2147483648.
		assertEquals(2048L * 1024 * 1024, second.getLimitSize());
		assertFalse(second.isEnableSendVoice());
		// enableSendFile is absent from the JSON yet reads true, so a flag left out stays on.
		assertTrue(second.isEnableSendFile());
	}

	@Test
	public void loginRefusedIsAllowedOnlyForAServerOnTheWhiteList() {
		PrivilegeManager manager = PrivilegeManager.getIntance(context);
		manager.combineMessageJson("{" + BASE + "\"priviSetting\":{\"loginPrivilege\":"
				+ "{\"enableLogin\":false,\"ipRange\":[\"10.0.0.1\"]}}}");
		// Login is refused when the white list holds only another address.
		assertFalse(manager.isEnableLogin());
		manager.combineMessageJson("{" + BASE + "\"priviSetting\":{\"loginPrivilege\":"
				+ "{\"enableLogin\":false,\"ipRange\":[\"10.0.0.1\",\"" + IMConfig.SERVER_IP + "\"]}}}");
		// The same refusal is lifted once IMConfig.SERVER_IP is on the list.
		assertTrue(manager.isEnableLogin());
	}

	@Test
	public void aBaseSettingWithoutSomeSectionsStillAppliesTheRest() {
		PrivilegeManager manager = PrivilegeManager.getIntance(context);
		// The baseSetting here has no client or thirdPart section, yet both the notice flag and
		// the later priviSetting still take effect.
		manager.combineMessageJson("{\"baseSetting\":{\"server\":{\"enableNotice\":false}},"
				+ "\"priviSetting\":{\"basePrivilege\":{\"enableSendVoice\":false}}}");
		assertFalse(manager.isEnableNotice());
		assertFalse(manager.isEnableSendVoice());
	}

	@Test
	public void aFreshManagerKeepsItsDefaults() {
		PrivilegeManager manager = PrivilegeManager.getIntance(context);
		assertTrue(manager.isEnableLogin());
		// Before any JSON is applied, the limit size and the duration both read -1.
		assertEquals(-1, manager.getLimitSize());
		assertEquals(-1, manager.getDuration());
	}
}
