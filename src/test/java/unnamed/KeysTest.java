/*
 * Checks key builders, parameter builders, message building and wire writing, list builders,
 * priority-based state updates, suspending flow collection and a list view's child helper. The
 * `Plain` tests call the code directly. The `OnAndroid` tests need an application context or real
 * views, so Robolectric runs them. Each test builds its own objects. The only shared state is the
 * immutable `DEFAULT` message and its `SCHEMA`, which are set up once when the class loads.
 */
package unnamed;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Key builders, protobuf writing, state updates, flows and the list view's child helper. */
@RunWith(Enclosed.class)
public class KeysTest {
    /**
     * Tests that run as plain JUnit, with no Android runtime.
     */
    public static class Plain {
        /**
         * The expected output prefixes. `TINK` is a marker byte 1 followed by `ID` in big-endian
         * order. `LEGACY` is the same with marker 0. `NONE` is the empty prefix that no-prefix
         * variants give.
         */
        static final byte[] TINK = {1, 1, 2, 3, 4}, LEGACY = {0, 1, 2, 3, 4}, NONE = {};
        static final int ID = 0x01020304;

        /**
         * Builds a key builder from parameters, all-zero key material of `size` bytes and an
         * optional ID requirement. Passing null for `id` means the key has no ID requirement.
         */
        static SecureStoragePlugin keyBuilder(Object params, int size, Integer id) {
            SecureStoragePlugin builder = new SecureStoragePlugin(0);
            builder.dictionary = params;
            builder.algorithm = new SecretBytes(new ByteSequence(new byte[size]));
            builder.keyPair = id;
            return builder;
        }

        /**
         * Runs the build call and returns the message of the `GeneralSecurityException` it must
         * throw. If nothing is thrown, the test fails.
         */
        static String failure(Supplier<?> call) {
            return assertThrows(GeneralSecurityException.class, call::get).getMessage();
        }

        @Test
        public void keyBuilders() {
            // CMAC with the TINK token: the prefix is marker 1 followed by the four bytes of `ID`.
            assertArrayEquals(TINK, keyBuilder(new CmacParameters(16, 10, Token.CMAC_TINK), 16, ID).buildAesCmacKey().outputPrefix.data);
            // The CRUNCHY token gives the `LEGACY` prefix, with marker 0.
            assertArrayEquals(LEGACY, keyBuilder(new CmacParameters(32, 16, Token.CMAC_CRUNCHY), 32, ID).buildAesCmacKey().outputPrefix.data);
            // A no-prefix variant built with no ID leaves the key's ID requirement null.
            assertNull(keyBuilder(new CmacParameters(16, 16, Token.CMAC_NO_PREFIX), 16, null).buildAesCmacKey().idRequirement);
            assertArrayEquals(TINK, keyBuilder(new EaxParameters(16, Token.EAX_TINK), 16, ID).buildAesEaxKey().outputPrefix.data);
            assertArrayEquals(NONE, keyBuilder(new GcmParameters(16, Token.GCM_NO_PREFIX), 16, null).buildAesGcmKey().outputPrefix.data);
            assertArrayEquals(LEGACY, keyBuilder(new GcmSivParameters(16, Token.GCM_SIV_CRUNCHY), 16, ID).buildAesGcmSivKey().outputPrefix.data);
            // SIV is given 64-byte key material here, so the parameters and the key sizes agree.
            assertArrayEquals(TINK, keyBuilder(new SivParameters(64, SivVariant.TINK), 64, ID).buildAesSivKey().outputPrefix.data);
            assertArrayEquals(LEGACY, keyBuilder(new HmacParameters(32, HmacVariant.LEGACY), 32, ID).buildHmacKey().outputPrefix.data);
            // The parameters say 16 bytes but the material is 32 bytes, so the build is refused.
            assertEquals("Key size mismatch", failure(keyBuilder(new GcmParameters(16, Token.GCM_TINK), 32, ID)::buildAesGcmKey));
            // The TINK variant requires an ID, and the builder was given none.
            assertEquals("Cannot create key without ID requirement with parameters with ID requirement",
                    failure(keyBuilder(new EaxParameters(16, Token.EAX_TINK), 16, null)::buildAesEaxKey));
            // The reverse case: a no-prefix variant is given an ID.
            assertEquals("Cannot create key with ID requirement with parameters without ID requirement",
                    failure(keyBuilder(new HmacParameters(16, HmacVariant.NO_PREFIX), 16, ID)::buildHmacKey));
            // Null parameters cannot be built, even when key material and an ID are present.
            assertEquals("Cannot build without parameters and/or key material", failure(keyBuilder(null, 16, ID)::buildAesCmacKey));
            // An EAX token passed to a CMAC builder is not a CMAC variant. The error names the
            // token's TINK part.
            assertEquals("Unknown AesCmacParametersParameters.Variant: TINK",
                    failure(keyBuilder(new CmacParameters(16, 16, Token.EAX_TINK), 16, ID)::buildAesCmacKey));
        }

        @Test
        public void cmacParamsCheckSizesThenVariant() throws Exception {
            // The build checks its fields in a fixed order: key size, then tag size, then variant.
            // Each step first shows the next missing field's error, then supplies that field.
            SecureStoragePlugin builder = new SecureStoragePlugin(0);
            // A fresh builder fails first on the key size.
            assertEquals("key size not set", failure(builder::buildAesCmacParams));
            // The size is given in bytes and reported in bits: 15 bytes × 8 = 120 bits.
            assertEquals("Invalid key size 120; only 128-bit and 256-bit AES keys are supported",
                    assertThrows(InvalidAlgorithmParameterException.class, () -> builder.setKeySize(15)).getMessage());
            builder.setKeySize(32);
            assertEquals("tag size not set", failure(builder::buildAesCmacParams));
            assertEquals("Invalid tag size for AesCmacParameters: 17",
                    assertThrows(GeneralSecurityException.class, () -> builder.setTagSize(17)).getMessage());
            // Tag sizes of 9 and 17 are rejected, and 10 is accepted. This test does not probe
            // other values.
            assertThrows(GeneralSecurityException.class, () -> builder.setTagSize(9));
            builder.setTagSize(10);
            assertEquals("variant not set", failure(builder::buildAesCmacParams));
            // The variant is set by writing the token straight into the builder's field.
            builder.keyPair = Token.CMAC_TINK;
            assertEquals(10, builder.buildAesCmacParams().tagSizeBytes);
        }

        /** One required varint field 1, unset while negative; always 2 bytes here. */
        static final class Msg extends LiteMessage {
            /**
             * Negative means unset, so `SCHEMA.isInitialized` fails until a non-negative value is
             * written.
             */
            int value = -1;

            @Override
            public Object invokeMethod(int method) {
                // `invokeMethod` dispatch: 2 gives the schema, 3 gives a fresh instance, and any
                // other code gives a new builder over `DEFAULT`.
                return method == 2 ? SCHEMA : method == 3 ? new Msg() : new MessageBuilder(DEFAULT) {};
            }
        }

        /**
         * A minimal schema. Merging copies the value, and the serialized size is fixed at 2 bytes,
         * so values must stay small enough to fit one tag byte and one varint byte.
         */
        static final MessageSchema SCHEMA = new MessageSchema() {
            public void makeImmutable(LiteMessage m) {}
            public void mergeFrom(LiteMessage t, LiteMessage s) { ((Msg) t).value = ((Msg) s).value; }
            public boolean isInitialized(LiteMessage m) { return ((Msg) m).value >= 0; }
            public int getSerializedSize(LiteMessage m) { return 2; }
            public void writeTo(LiteMessage m, ManifestAndTrackHelper w) throws OutputFullException {
                ((CodedSink) w.delegate).writeTag(1, 0);
                ((CodedSink) w.delegate).writeUInt32NoTag(((Msg) m).value);
            }
        };
        /**
         * The shared default instance that every builder from `invokeMethod` starts from.
         */
        static final Msg DEFAULT = new Msg();

        static {
            // Marked immutable once at class load, so builders must not change it in place.
            DEFAULT.markImmutable();
        }

        @Test
        public void messageBuilderAndWriters() throws Exception {
            // A new builder still holds `value` -1, so `build` refuses it as uninitialized.
            assertThrows(MessageNotInitializedException.class, ((MessageBuilder) DEFAULT.invokeMethod(5))::build);
            MessageBuilder builder = (MessageBuilder) DEFAULT.invokeMethod(5);
            ((Msg) builder.instance).value = 7;
            // `buildPartial` skips the initialization check and returns the builder's instance.
            // The `assertSame` below shows that a later `build` hands back that same object.
            Msg built = (Msg) builder.buildPartial();
            // The clone made after `buildPartial` must become mutable again with `ensureMutable`
            // and still carry the value 7.
            MessageBuilder copy = (MessageBuilder) builder.clone();
            copy.ensureMutable();
            assertTrue(copy.instance.isMutable() && ((Msg) copy.instance).value == 7);
            assertSame(built, builder.build());

            // Twelve bytes fit exactly three writes of the 2-byte body, each with two bytes of
            // framing.
            CodedSink sink = new CodedSink(new byte[12]);
            sink.wrapper.writeGroup(2, built, SCHEMA);
            sink.wrapper.writeMessage(3, built, SCHEMA);
            sink.wrapper.writeNested(1, built, SCHEMA);
            // The group and nested writes bracket the body with start and end tags. The message
            // write puts a length before the body.
            assertArrayEquals(new byte[]{0x13, 8, 7, 0x14, 0x1A, 2, 8, 7, 0x0B, 8, 7, 0x0C}, sink.buffer);
        }

        @Test
        public void builtListKeepsItsArrayAndByteLists() {
            // The builder's starting capacity is 4.
            ImmutableListBuilder builder = new ImmutableListBuilder(4);
            builder.addItem("a");
            // `build` hands out a list over the builder's current array without copying it.
            List<Object> first = builder.build();
            Object[] shared = builder.contents;
            // Adding after a build moves the builder to a new array. The built list keeps the old
            // one, so `shared[1]` stays null and `first` still shows only "a".
            builder.addItem("b");
            assertEquals(List.of("a"), first);
            assertNull(shared[1]);
            assertEquals(List.of("a", "b"), builder.build());
            // Covers the empty, one-element and multi-element cases of wrapping a byte array as a
            // list.
            assertEquals(List.of(), ArrayUtil.asByteList(new byte[0]));
            assertEquals(List.of((byte) 7), ArrayUtil.asByteList(new byte[]{7}));
            assertEquals(List.of((byte) 1, (byte) 2, (byte) 3), ArrayUtil.asByteList(new byte[]{1, 2, 3}));
        }

        @Test
        public void updateCurrentFollowsPriorities() {
            // With code 21, the helper's delegate is a `StateRef`, and the test then sets the
            // current state through it directly.
            ManifestAndTrackHelper helper = new ManifestAndTrackHelper(21);
            StateRef ref = (StateRef) helper.delegate;
            PriorityState two = new RankedState(2), kept = new RetainedState(3);
            // The first update takes `two`. A second `RankedState` of the same rank 2 does not
            // replace it.
            helper.updateCurrent(two);
            helper.updateCurrent(new RankedState(2));
            assertSame(two, helper.getCurrentSink());
            // A `RetainedState` replaces rank 2, and a later `RankedState` of rank 9 does not
            // displace it.
            helper.updateCurrent(kept);
            helper.updateCurrent(new RankedState(9));
            assertSame(kept, helper.getCurrentSink());
            // When the current state is a `ReplaceableState`, any update replaces it.
            ref.value = new ReplaceableState(5);
            helper.updateCurrent(two);
            assertSame(two, helper.getCurrentSink());
            // A plain `PriorityState` in the slot matches no case, so the update throws.
            ref.value = new PriorityState(1);
            assertThrows(NoBranchMatchedException.class, () -> helper.updateCurrent(two));
            // The `NULL` sentinel in the slot reads back as no current sink.
            ref.value = Sentinels.NULL;
            assertNull(helper.getCurrentSink());
        }

        /**
         * A continuation frame whose completion does nothing. It stores the last result passed to
         * `invokeSuspend`, so tests can see what resumed it.
         */
        static final class Frame extends ContinuationImpl {
            Object result;

            Frame() {
                super(EmptyContinuation.NOOP);
            }

            @Override
            public Object invokeSuspend(Object result) {
                return this.result = result;
            }
        }

        @Test
        public void collectSuspendsAndResumes() {
            // Holds the continuation that the collector receives for "x", so the test can resume
            // it later.
            BaseContinuation[] parked = new BaseContinuation[1];
            FlowCollector suspending = (value, c) -> {
                // The collector always reports suspension. It keeps the continuation only for the
                // value "x".
                parked[0] = "x".equals(value) ? c : null;
                return SuspendState.COROUTINE_SUSPENDED;
            };
            ReplyChannel oneValue = new ReplyChannel() {
                public void reply(Object reply) {}
                public Object collect(FlowCollector collector, BaseContinuation c) { return collector.emit("x", c); }
            };
            Frame frame = new Frame();
            // `collect` passes the collector's suspension up to its caller unchanged.
            assertSame(SuspendState.COROUTINE_SUSPENDED, new ManifestAndTrackHelper(oneValue).collect(suspending, frame));
            // The continuation the collector got is chained to `frame`, so resuming it completes
            // `frame`.
            assertSame(frame, parked[0].getCallerFrame());
            // Resuming the parked continuation finishes the collect, and `frame` receives
            // `UnitValue`.
            parked[0].resumeWith(null);
            assertSame(UnitValue.INSTANCE, frame.result);
            // When the collector does not suspend, `collect` returns `UnitValue` at once.
            assertSame(UnitValue.INSTANCE, new ManifestAndTrackHelper(oneValue).collect((v, c) -> UnitValue.INSTANCE, frame));
            // A channel built from only `reply` never calls the collector. `suspending` would have
            // returned `COROUTINE_SUSPENDED`, so getting `UnitValue` back shows it was never
            // called.
            assertSame(UnitValue.INSTANCE, new ManifestAndTrackHelper((ReplyChannel) r -> {}).collect(suspending, frame));

            // `StackFrameContinuation` passes the resumed value straight to the frame's
            // `invokeSuspend`.
            new StackFrameContinuation(frame, EmptyCoroutineContext.INSTANCE).resumeWith("y");
            assertEquals("y", frame.result);
            // The `COMPLETED` continuation refuses any further resume.
            assertThrows(IllegalStateException.class, () -> EmptyContinuation.COMPLETED.resumeWith(null));
        }
    }

    /**
     * Tests that need an application context or real views, run under Robolectric.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {
        @Test
        public void keysetManagerNeedsAKeysetName() {
            // The config has a context and an editor but no keyset name. The constructor rejects
            // it before doing anything else.
            KeysetManagerConfig config = new KeysetManagerConfig();
            config.context = RuntimeEnvironment.getApplication();
            config.keysetEditor = new KeysetEditor();
            Exception noName = assertThrows(IllegalArgumentException.class, () -> new ManifestAndTrackHelper(config));
            assertEquals("keysetName cannot be null", noName.getMessage());
        }

        @Test
        public void childHelperTracksHiddenChildren() {
            // The child helper works on the real `RecyclerView`'s children through the callback.
            RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
            SecureStoragePlugin helper = new SecureStoragePlugin(new ChildHelperCallback(rv));
            View[] v = new View[4];
            for (int i = 0; i < 4; i++) {
                v[i] = new View(rv.getContext());
                v[i].setTag(new ChildViewHolder(v[i]));
            }
            // Attaches `v[0]` visible, `v[1]` hidden and `v[2]` visible, in that order.
            helper.attachView(v[0], -1, false);
            helper.attachView(v[1], -1, true);
            helper.attachView(v[2], -1, false);
            // A hidden child's subtree is removed from accessibility.
            assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, v[1].getImportantForAccessibility());
            // Hidden children are left out of the visible count and visible indexes, so visible
            // index 1 is `v[2]`.
            assertEquals(2, helper.getVisibleChildCount());
            assertSame(v[2], helper.getChildViewAt(1));
            assertEquals(-1, helper.getChildIndex(2));
            // Attaching `v[3]` at visible index 0 puts it first. The visible order becomes `v[3]`,
            // `v[0]`, `v[2]`, so raw index 2 still holds `v[2]`.
            helper.attachView(v[3], 0, false);
            assertEquals("100, hidden list:1", helper.toString());
            assertSame(v[2], helper.getChildViewAt(2));

            helper.unhideView(v[1]);
            // Unhiding restores the default importance `AUTO`.
            assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, v[1].getImportantForAccessibility());
            // A non-zero counter means a layout or scroll is in progress. Hiding then only records
            // the pending importance and queues the holder on the view.
            rv.layoutOrScrollCounter = 1;
            helper.hideView(v[2]);
            // 4 is the value of `IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS`, held until the
            // layout ends.
            assertEquals(4, ((ChildViewHolder) v[2].getTag()).pendingAccessibilityState);
            assertSame(v[2].getTag(), rv.pendingAccessibilityImportanceChange.get(0));

            // Detaching index 0 removes `v[3]` from the parent and flags its holder as temporarily
            // detached, leaving three children.
            helper.detachViewFromParent(0);
            assertTrue(((ChildViewHolder) v[3].getTag()).isTmpDetached());
            assertEquals(3, helper.getChildCount());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
            // Reattaching with params clears the flag and puts `v[3]` back at index 0.
            helper.attachViewWithParams(v[3], 0, params, false);
            assertFalse(((ChildViewHolder) v[3].getTag()).isTmpDetached());
            assertSame(v[3], helper.getChildAt(0));
            // `v[0]` was never detached, so attaching it again is refused.
            assertTrue(assertThrows(IllegalArgumentException.class, () -> helper.attachViewWithParams(v[0], 0, params, false))
                    .getMessage().startsWith("Called attach on a child which is not detached: "));
        }
    }
}
