package com.norvebex.wwh.entity

/**
 * Reply type of a RequestService route; no caller reads a field of it.
 */
class DynamicEntity
