/*
 * Gives the app one shared DeviceAbility built on a command object for DeviceType.TY_71142 from
 * AbilityCommandFactory, and passes command formats down to that command.
 */
package com.cylalix.ryxposapi.ability;

import android.content.Context;

import com.cylalix.device.command.AbilityCommandFactory;
import com.cylalix.device.command.DeviceType;
import com.cylalix.device.command.IAbilityCommand;
import com.cylalix.device.facade.DeviceTotalAbility;

public class DeviceAbility extends DeviceTotalAbility
{

    private static DeviceAbility instance;

    private static IAbilityCommand abilityCommand;

    public DeviceAbility(IAbilityCommand abilityCommand, Context context) {
        super(abilityCommand, context);
    }

    /**
     * Makes the command and then the instance on the first call only; later calls return the same
     * instance and ignore their context.
     */
    public static DeviceAbility obtainInstance(Context context) {

        if (abilityCommand == null) {
            abilityCommand = AbilityCommandFactory.getAbilityInstance(DeviceType.TY_71142);
        }
        if (instance == null) {
            instance = new DeviceAbility(abilityCommand, context);
        }


        return instance;
    }

    /**
     * 根据参数设置对应的命令格式
     *
     * @param commandFormat
     *            格式数据
     * @return 设置是否成功
     */
    public boolean applyCommandFormat(Object commandFormat) {
        // Works on the static command made by obtainInstance, not on the constructor argument, so
        // obtainInstance must have run first.
        return abilityCommand.setCommandFormat(commandFormat);
    }
}
