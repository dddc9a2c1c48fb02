package com.norvebex.wwh.entity

/**
 * Only its DataBean type is used, by the album part of UserDetailsActivity; no caller reads a
 * field.
 */
class UserAlbumEntity {
    class DataBean
}
