/*
 * Reply with the gift list, each a gift_id and gift_price, and the wallet's gold balance.
 */
package com.norvebex.wwh.entity

class GiftEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var gifts: List<GiftsBean>? = null
        var wallet: WalletBean? = null

        class GiftsBean {
            var gift_id = 0
            var gift_price = 0
        }

        class WalletBean {
            var gold = 0
        }
    }
}
