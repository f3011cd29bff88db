/*
 * Test helper: writes a movie file in the layout that DirectorMovie.startDownload, Member and
 * Sprite read (header chunk, score chunks, then media chunks), and the score tokens of a channel.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MovieFile {
    interface Body { void write(DataOutputStream out, int chunk) throws IOException; }

    private final int frames, rate, rgb, flags;
    private final List<String> labels = new ArrayList<>();
    private final List<Integer> labelFrames = new ArrayList<>();
    private final List<Object[]> members = new ArrayList<>();
    private final List<byte[]> scores = new ArrayList<>();
    private final List<byte[]> media = new ArrayList<>();

    /** flags: 1 preload all, 4 looping. */
    MovieFile(int frames, int rate, int rgb, int flags) {
        this.frames = frames; this.rate = rate; this.rgb = rgb; this.flags = flags;
    }

    MovieFile label(String name, int frame) { labels.add(name); labelFrames.add(frame); return this; }

    /** A member of cast 1; kindFlags is the record's flag byte, data its media chunk or null. */
    MovieFile member(int number, String name, int kindFlags, byte[] data, Body body) {
        if (data != null) media.add(data);
        members.add(new Object[] { number, name, kindFlags, data == null ? 0 : media.size(), body, 0 });
        return this;
    }

    /** A filled rectangle shape member (shape type 1, fill flag 0x80). */
    MovieFile shape(int number) {
        return member(number, "box", Member.SHAPE, null, (o, chunk) -> { o.writeByte(1); o.writeByte(0x80); });
    }

    /**
     * A field member of 100 by 20 in 12-point Dialog, black on white, that the user may edit or not;
     * null text gives no chunk, and frame type 2 shows it in a text area.
     */
    MovieFile field(int number, String name, String text, boolean editable, int frameType) {
        return member(number, name, Member.FIELD, text == null ? null : text.getBytes(), (o, chunk) -> {
            o.writeShort(chunk); o.writeUTF("Dialog"); o.writeByte(0); o.writeByte(12);
            o.write(new byte[] { 0, 0, 0, -1, -1, -1 }); o.writeShort(0); o.writeShort(100); o.writeShort(20);
            o.writeShort(0); o.writeShort(0); o.writeBoolean(editable); o.writeByte(0); o.writeByte(frameType); });
    }

    /** A script member whose name is its Behavior class, with the event mask it handles. */
    MovieFile script(int number, String className, int mask) {
        return script(number, className, mask, 1);
    }

    /** A member of the given kind that carries a Behavior class as its script. */
    MovieFile script(int number, String className, int mask, int kind) {
        member(number, className, 0x40 | kind, null, (o, c) -> { });
        members.get(members.size() - 1)[5] = mask;
        return this;
    }

    MovieFile sprite(int channel, int begin, int length, int member, Score tokens, int... behaviorMembers) {
        Score s = new Score().raw(channel).num(begin).num(length).num(1).num(member).num(behaviorMembers.length);
        for (int b : behaviorMembers) s.num(1).num(b);
        s.bytes.write(tokens.bytes.toByteArray(), 0, tokens.bytes.size());
        scores.add(s.bytes.toByteArray());
        return this;
    }

    File write(File file) throws IOException {
        byte[] header = header(new int[1 + scores.size() + media.size()]);
        int[] ends = new int[1 + scores.size() + media.size()];
        int end = header.length - 1;
        ends[0] = end;
        List<byte[]> chunks = new ArrayList<>(scores);
        chunks.addAll(media);
        for (int i = 0; i < chunks.size(); i++)
            ends[i + 1] = end += chunks.get(i).length;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header(ends));
            for (byte[] c : chunks) out.write(c);
        }
        return file;
    }

    private byte[] header(int[] ends) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeInt(0x4D414352);
        o.writeInt(ends[ends.length - 1] + 1);
        o.writeShort(ends.length);
        for (int e : ends) o.writeInt(e);
        o.writeShort(frames);
        o.writeShort(rate);
        o.writeByte(rgb >> 16); o.writeByte(rgb >> 8); o.writeByte(rgb);
        o.writeByte(flags);
        o.writeShort(0);
        o.writeShort(scores.size());
        o.write(new byte[10]);
        o.writeShort(labels.size());
        for (String l : labels) o.writeUTF(l);
        for (int f : labelFrames) o.writeShort(f);
        o.writeShort(1);
        o.writeUTF("Internal");
        o.writeShort(members.size());
        for (Object[] m : members) {
            int kindFlags = (Integer) m[2];
            o.writeShort(1);
            o.writeShort((Integer) m[0]);
            o.writeUTF((String) m[1]);
            o.writeByte(kindFlags);
            if ((kindFlags & 0x40) != 0) {
                o.writeInt((Integer) m[5]);
                if ((kindFlags & 0x3F) != 1) o.writeUTF((String) m[1]);
            }
            int mediaIndex = (Integer) m[3];
            ((Body) m[4]).write(o, mediaIndex == 0 ? 0 : scores.size() + mediaIndex);
        }
        o.writeShort(0xFFFF);
        return bytes.toByteArray();
    }

    /** Score tokens of one channel: properties of a frame come before the step to it. */
    static class Score {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Score raw(int... values) { for (int v : values) bytes.write(v); return this; }

        Score num(int v) {
            int n = 1;
            while (n < 4 && (v < -(1 << (7 * n - 1)) || v >= (1 << (7 * n - 1)))) n++;
            for (int i = n - 1; i >= 0; i--)
                bytes.write(((v >> (7 * i)) & 0x7f) | (i > 0 ? 0x80 : 0));
            return this;
        }

        Score loc(int x, int y) { return raw(0xF4).num(x).raw(0xF5).num(y); }
        Score size(int w, int h) { return raw(0xF6).num(w).raw(0xF7).num(h); }
        Score next() { return raw(0x01); }
    }
}
