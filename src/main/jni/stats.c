/*
 * stats.c - statistics: R1-R6 hold n, Σx, Σx², Σy, Σy², Σxy.
 */
#include <math.h>
#include "calc.h"

#define N (c->reg[1])
#define SX (c->reg[2])
#define SX2 (c->reg[3])
#define SY (c->reg[4])
#define SY2 (c->reg[5])
#define SXY (c->reg[6])

/* n·Σv² − (Σv)², zero when it is within rounding of zero (all values alike). */
static double spread(double n, double s, double s2)
{
	double v = n * s2 - s * s;

	return v <= 1e-12 * n * s2 ? 0 : v;
}

int stat_add(Calc *c, int sign)
{
	N += sign;
	SX += sign * c->x;
	SX2 += sign * c->x * c->x;
	SY += sign * c->y;
	SY2 += sign * c->y * c->y;
	SXY += sign * c->x * c->y;
	c->x = N;
	return E_NONE;
}

int stat_mean(Calc *c)
{
	if (N == 0)
		return E_STAT;
	calc_put(c, SY / N);
	calc_push(c, SX / N);
	return E_NONE;
}

int stat_sdev(Calc *c)
{
	double vx = spread(N, SX, SX2), vy = spread(N, SY, SY2), d = N * (N - 1);

	if (N < 2)
		return E_STAT;
	calc_put(c, sqrt(vy / d));
	calc_push(c, sqrt(vx / d));
	return E_NONE;
}

int stat_wmean(Calc *c)
{
	if (SX == 0)
		return E_STAT;
	calc_put(c, SXY / SX);
	return E_NONE;
}

/* ŷ,r (dir 0) for the x in X or x̂,r (dir 1) for the y in X: the estimate in X, r in Y. */
static int estimate(Calc *c, int dir)
{
	double sxx = spread(N, SX, SX2), syy = spread(N, SY, SY2), sxy = N * SXY - SX * SY;
	double b, a, v;

	if (N == 0 || sxx <= 0 || syy <= 0 || (dir && sxy == 0))
		return E_STAT;
	b = sxy / sxx;
	a = (SY - b * SX) / N;
	v = dir ? (c->x - a) / b : a + b * c->x;
	c->x = sxy / sqrt(sxx * syy);
	calc_push(c, v);
	return E_NONE;
}

int stat_yhat(Calc *c) { return estimate(c, 0); }
int stat_xhat(Calc *c) { return estimate(c, 1); }

void stat_clear(Calc *c)
{
	int k;

	for (k = 1; k <= 6; k++)
		c->reg[k] = 0;
	c->x = c->y = c->z = c->t = 0;
}
