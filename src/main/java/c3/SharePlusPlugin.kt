package c3

import android.content.Context
import app.scan.ShareCallHandler
import p3.f_2
import p3.j_2
import java.util.concurrent.atomic.AtomicBoolean

class SharePlusPlugin : l3.a_2, m3.a_2 {
    private lateinit var methodChannel: j_2
    private lateinit var manager: ShareManager
    private lateinit var share: MessageCodecHolder

    /**
     * This needs q to have run first, since manager and share are lateinit.
     */
    override fun a(binding: g3.d_2) {
        binding.a(manager)
        share.activity = binding.a
    }

    override fun e() {
        share.activity = null
    }

    /**
     * f and g delegate to a and e, so both paths set and clear the activity identically.
     */
    override fun f(binding: g3.d_2) {
        a(binding)
    }

    override fun g() {
        e()
    }

    override fun n(binding: A.d_2) {
        methodChannel.b(null)
    }

    override fun q(binding: A.d_2) {
        methodChannel = j_2(binding.b as f_2,"dev.fluttercommunity.plus/share", 1)
        val context = binding.a as Context
        manager = ShareManager().apply {
            // Starting as true means results are ignored until consumed is set to false.
            consumed = AtomicBoolean(true)
        }
        share = MessageCodecHolder(
            context = context,
            activity = null,
            manager = manager,
        )
        methodChannel.b(ShareCallHandler(share, manager))
     }
}
