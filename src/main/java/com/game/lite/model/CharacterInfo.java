/*
 * Holds the area (game server) and role (character) ids and names, with no setters.
 * SaveCharacterTask stores one in GameConfigManager, and CmdPayment reads its area and role ids
 * for receipts.
 */
package com.game.lite.model;

/**
 * The game character set by GameSDK.setUserConfig: server (area) and character (role).
 */
public class CharacterInfo {
    private String areaId;
    private String areaName;
    private String roleId;
    private String roleName;

    /**
     * Leaves every field null.
     */
    public CharacterInfo() {
    }

    public CharacterInfo(String areaId, String areaName, String roleId, String roleName) {
        this.areaId = areaId;
        this.areaName = areaName;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
