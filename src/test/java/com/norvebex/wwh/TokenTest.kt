/*
 * Saves two token pairs, empties HttpHelper's token fields, SP and the CacheDiskUtils disk cache,
 * then expects Token to still return the second pair.
 */
package com.norvebex.wwh

import com.blankj.utilcode.util.CacheDiskUtils
import com.norvebex.base.http.HttpHelper
import com.norvebex.base.utils.SP
import com.norvebex.wwh.utils.Token
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenTest {

    @Test
    fun theTokenStoreKeepsOnlyTheLatestTokensAndServesThemWhenTheFasterCopiesAreGone() {
        Token.saveToken("first", "first-refresh")
        // This second save must win over the first, since both assertions expect its values.
        Token.saveToken("second", "second-refresh")
        HttpHelper.TOKEN = ""
        HttpHelper.REFRESH_TOKEN = ""
        SP.get().clear()
        CacheDiskUtils.getInstance().clear()
        assertEquals("second", Token.getToken())
        assertEquals("second-refresh", Token.getRefreshToken())
    }
}
