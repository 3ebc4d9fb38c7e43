package com.cylalix.device.command;

/*
 * 指令表：按名称取指令头（十六进制），并设置指令格式
 */
public interface IAbilityCommand {

	String getCommand(String name);

	boolean setCommandFormat(Object format);
}
