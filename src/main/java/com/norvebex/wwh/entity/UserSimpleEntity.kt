/*
 * Holds a reply whose data wraps a single targetUser. That user carries an id, avatar, nickname,
 * sex, city and gold, named in snake_case as user_id and location_city.
 */
package com.norvebex.wwh.entity

class UserSimpleEntity {
    var code = 0
    var message: String? = null
    var data: DataBean? = null

    class DataBean {
        var targetUser: TargetUserBean? = null

        class TargetUserBean {
            var user_id = 0
            var avatar: String? = null
            var nickname: String? = null

            /** 2 is a woman. */
            var sex = 0
            var location_city: String? = null
            var gold = 0
        }
    }
}
