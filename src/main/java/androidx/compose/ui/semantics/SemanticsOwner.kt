package androidx.compose.ui.semantics

import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.NodeChain
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.node.pop

internal class SemanticsOwner(private val rootNode: LayoutNode) {
    /**
     * A new merged node is built on each read, so callers never share one instance.
     */
    val rootSemanticsNode: SemanticsNode
        get() = SemanticsNode(rootNode, true)
    val unmergedRootSemanticsNode: SemanticsNode
        get() {
            val nodes: NodeChain = rootNode.nodes
            // Kind mask of semantics modifier nodes
            val mask = 8
            var found: SemanticsModifierNode? = null
            // Skip the walk entirely when no node in the chain carries the semantics kind bit.
            if ((nodes.aggregateChildKindSet and mask) != 0) {
                var headNode: Modifier.Node? = nodes.head
                search@ while (headNode != null) {
                    if ((headNode.kindSet and mask) != 0) {
                        // Depth-first walk through delegates looking for the first semantics node
                        var stack: MutableVector<Modifier.Node>? = null
                        var node: Modifier.Node? = headNode
                        while (node != null) {
                            if (node is SemanticsModifierNode) {
                                found = node
                                break@search
                            }
                            // Only delegating nodes whose kind set includes semantics are
                            // searched, so delegate subtrees without it are pruned.
                            if ((node.kindSet and mask) != 0 && node is DelegatingNode) {
                                var count = 0
                                var delegate: Modifier.Node? = node.delegate
                                while (delegate != null) {
                                    val next = delegate
                                    if ((next.kindSet and mask) != 0) {
                                        count++
                                        if (count == 1) {
                                            node = next
                                        } else {
                                            // With two or more matching delegates, the current
                                            // candidate and every further match are pushed, so
                                            // each branch is visited later.
                                            if (stack == null) {
                                                stack = MutableVector<Modifier.Node>(16)
                                            }
                                            val theNode = node
                                            if (theNode != null) {
                                                stack.add(theNode)
                                                node = null
                                            }
                                            stack.add(next)
                                        }
                                    }
                                    delegate = delegate.child
                                }
                                if (count == 1) {
                                    continue
                                }
                            }
                            // Resume from the most recently pushed branch. When nothing remains,
                            // node becomes null and this inner walk ends.
                            node = stack.pop()
                        }
                    }
                    // Stop once no later node in the chain carries the semantics bit.
                    if ((headNode.aggregateChildKindSet and mask) == 0) {
                        break
                    }
                    headNode = headNode.child
                }
            }
            // Throws if the root chain holds no semantics modifier. The root must always have one.
            val semanticsModifierNode = found!!
            // Built unmerged, with a fresh empty configuration.
            return SemanticsNode(semanticsModifierNode.node, false, rootNode, SemanticsConfiguration())
        }
}
