/*
 * Checks the licence setup. The MAC address must have the expected shape. The SN that Setting.main
 * prints must equal Setting.getSetting().makeSN(). initialize must throw when no licence key
 * exists and leave SN unset.
 */
package com.caldabex.base.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import abu.systemutil.SystemInformation;

import com.caldabex.base.util.TestDatabase;

/**
 * 许可检查: 本机的 SN 可以算出; 没有许可时 initialize 拒绝
 */
class SettingTest {
	@Test
	void mainPrintsThisMachinesSn() throws Exception {
		// Linux 上取 "ifconfig eth0" 的 ether/HWaddr 一行
		assertTrue(SystemInformation.getMacAddress().matches("([0-9a-fA-F]{2}[:-]){5}[0-9a-fA-F]{2}"));

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped to capture main's output and restored in finally, so later tests
		// still print normally.
		try {
			System.setOut(new PrintStream(buf, true));
			Setting.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim drops the line ending that main's println adds.
		String sn = buf.toString().trim();
		assertFalse(sn.isEmpty());
		assertEquals(Setting.getSetting().makeSN(), sn);
	}

	@BeforeAll
	static void settingPath() throws Exception {
		TestDatabase.systemSetting("DEV", "SETTING_PATH", "setting.dat");
	}

	@Test
	void initializeRefusesWithoutLicence() {
		// DEV/SETTING_PATH 读得到, 但没有许可 key: 仍然拒绝
		assertEquals("LICENSEKEY could not be found!", assertThrows(Exception.class, () -> Setting.getSetting().initialize()).getMessage());
		// After the failed initialize, SN must not have been stored in the setting.
		assertNull(Setting.getSetting().get("SN"));
	}
}
