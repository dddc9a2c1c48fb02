package com.norvebex.wwh.entity

import java.io.Serializable

/**
 * One entry of UserInfo.activityClassOption. No caller reads a field of it; it must stay
 * Serializable because UserInfo is.
 */
class ActivityClass : Serializable
