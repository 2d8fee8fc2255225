package com.torrora.android.sdk.bean

/** The game's role, sent with role updates and payments. */
class QGRoleInfo {
    var roleId: String? = null
    var roleName: String? = null
    var roleLevel: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var vipLevel: String? = null
}
