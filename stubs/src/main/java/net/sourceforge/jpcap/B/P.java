/*
 * Stand-in for net.sourceforge.jpcap.B.P, the ARP packet of the packet capture library (an
 * obfuscated build that cannot be had). Written from its callers in this tree. The ARP body
 * follows the link header: hardware type, protocol type, address lengths, opcode, sender MAC and
 * IP, target MAC and IP.
 */
package net.sourceforge.jpcap.B;

import java.util.Arrays;

import net.sourceforge.jpcap.A.B;

public class P extends d {

    /** A zeroed Ethernet ARP frame (14 + 28 bytes). */
    public P() {
        this(14, new byte[42]);
    }

    public P(int linkHeaderLen, byte[] frame) {
        super(linkHeaderLen, frame);
    }

    private byte[] get(int offset, int length) {
        return Arrays.copyOfRange(frame, M() + offset, M() + offset + length);
    }

    private void set(int offset, int length, byte[] value) {
        System.arraycopy(value, 0, frame, M() + offset, Math.min(length, value.length));
    }

    /** Sets the hardware type. */
    public void b(int type) {
        B.A(frame, M(), 2, type);
    }

    /** Sets the protocol type. */
    public void Y(int type) {
        B.A(frame, M() + 2, 2, type);
    }

    /** Sets the hardware address length. */
    public void ___2(int length) {
        frame[M() + 4] = (byte) length;
    }

    /** Sets the protocol address length. */
    public void a(int length) {
        frame[M() + 5] = (byte) length;
    }

    /** Sets the opcode (1 request, 2 reply). */
    public void Z(int opcode) {
        B.A(frame, M() + 6, 2, opcode);
    }

    /** Sets the sender MAC. */
    public void F(byte[] mac) {
        set(8, 6, mac);
    }

    /** Sets the sender IP. */
    public void D(byte[] ip) {
        set(14, 4, ip);
    }

    /** Sets the target MAC. */
    public void C(byte[] mac) {
        set(18, 6, mac);
    }

    /** Sets the target IP. */
    public void E(byte[] ip) {
        set(24, 4, ip);
    }

    /** Opcode. */
    public int Õ() {
        return (int) B.A(frame, M() + 6, 2);
    }

    /** Sender MAC. */
    public byte[] Í() {
        return get(8, 6);
    }

    /** Sender IP. */
    public byte[] Ê() {
        return get(14, 4);
    }

    /** Target IP. */
    public byte[] Ë() {
        return get(24, 4);
    }

    /** Sender MAC as text. */
    public String Ñ() {
        return mac(B.A(frame, M() + 8, 6));
    }

    /** Sender IP as text. */
    public String Ð() {
        return G.ip(B.A(frame, M() + 14, 4));
    }

    /** Target MAC as text. */
    public String Ó() {
        return mac(B.A(frame, M() + 18, 6));
    }

    /** Target IP as text. */
    public String Ö() {
        return G.ip(B.A(frame, M() + 24, 4));
    }

    @Override
    public String toString() {
        return "ARP op=" + Õ() + " " + Ñ() + " " + Ð() + " > " + Ó() + " " + Ö() + " | " + super.toString();
    }
}
