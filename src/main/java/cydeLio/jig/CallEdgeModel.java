/*
 * Pairs a label with a method node; both are set once by the package-private constructor and are
 * only read afterwards.
 */
package cydeLio.jig;

import cydeLio.jig.graph.node.IMethodNode;

class CallEdgeModel
{
    private String      label;
    private IMethodNode methodNode;

    CallEdgeModel(String label, IMethodNode methodNode)
    {
        this.label      = label;
        this.methodNode = methodNode;
    }

    public String getLabel()
    {
        return (this.label);
    }

    public IMethodNode getMethodNode()
    {
        return (this.methodNode);
    }
}
