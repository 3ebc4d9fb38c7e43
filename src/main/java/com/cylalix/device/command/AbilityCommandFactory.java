package com.cylalix.device.command;

/*
 * 按型号取指令表
 */
public class AbilityCommandFactory {

	public static IAbilityCommand getAbilityInstance(DeviceType type) {
		if (type == DeviceType.TY_71142) {
			return new TY71142Command();
		}
		return null;
	}
}
