/*
 * Writes two lists and two sets of points and strings through one ByteBufferDataOutput into a byte
 * array, then reads them back with ArrayListReader and THashSetReader. The reads must follow the
 * order of the writes. The test then checks that the input holds no bytes beyond what was written.
 */
package ioBase.helpers;

import ioBase.ByteBufferDataInput;
import ioBase.ByteBufferDataOutput;
import ioBase.Point;
import ioBase.SerializationDataInput;
import ioBase.SerializationException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class ListSetWritersTest {
    @Test
    public void writtenListsAndSetsAreReadBack() throws SerializationException {
        final ByteArrayOutputStream target = new ByteArrayOutputStream();
        final ByteBufferDataOutput out = new ByteBufferDataOutput(target, 256, "context", false, false);
        final List<Point> points = Arrays.asList(new Point(1, 2), new Point(3, 4));
        // The natural writers for Point are matched on the read side by a reader that fills a
        // fresh Point through readObject.
        ListWriter.<Point>createNatural().write(out, points);
        SetWriter.<Point>createNatural().write(out, Collections.singleton(new Point(5, 6)));
        SetWriter.create((Writer<String>) (o, s) -> o.writeUTF(s)).write(out, new HashSet<>(Arrays.asList("a", "b")));
        // The duplicate "c" is written twice as a list but read back as a set, so only one "c"
        // comes back.
        ListWriter.create((Writer<String>) (o, s) -> o.writeUTF(s)).write(out, Arrays.asList("c", "c"));
        // The output buffers up to its capacity, so it is flushed before the target's bytes are
        // taken.
        out.flush();

        final SerializationDataInput in = new ByteBufferDataInput(ByteBuffer.wrap(target.toByteArray()), "context", false, false);
        final Reader<Point> pointReader = i -> i.readObject(new Point());
        final Reader<String> stringReader = SerializationDataInput::readUTF;
        assertEquals(points, ArrayListReader.create(pointReader).read(in));
        assertEquals(Collections.singleton(new Point(5, 6)), THashSetReader.create(pointReader).read(in));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), THashSetReader.create(stringReader).read(in));
        assertEquals(Collections.singleton("c"), THashSetReader.create(stringReader).read(in));
        // Zero left over shows that each reader consumed exactly what its writer produced.
        assertEquals(0, in.available());
    }
}
