/*
 * When packet.n() is true, casts the packet to z and passes its a() result with a constant to
 * b_2.a; otherwise it does nothing.
 */
package com.netease.nimlib.superteam.a;

import com.netease.nimlib.c.b.i_2;
import com.netease.nimlib.c.d.a_2;
import com.netease.nimlib.superteam.b_2;
import com.netease.nimlib.superteam.c.z;

public class u_2 extends i_2 {
    @Override
    public void a(a_2 packet) {
        if (packet.n()) {
            z usersPacket = (z) packet;
            b_2.a(usersPacket.a(), com.netease.nimlib.superteam.d.a.a);
        }
    }
}
